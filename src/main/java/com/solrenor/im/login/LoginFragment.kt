/*
 * Shows a bottom-sheet login form with two modes: SMS-code login (loginType 0) and
 * account/password login (loginType 1). onViewCreated wires the views, prefills phone and zone
 * from FUIKit, and registers the fragment as the TextWatcher on five inputs, so every edit reruns
 * checkButton to enable or disable the login button. login checks the active mode's fields, calls
 * IMApp.logout and then FUIKit.login, and posts an IMLoginEvent on EventBus whether the login
 * succeeds or fails. getValidCode requests an SMS code through FIMManager and starts a 45-second
 * countdown on the get-code view; onDestroyView cancels that countdown.
 */
package com.solrenor.im.login

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.solrenor.R
import com.solrenor.im.IMApp
import com.solrenor.im.view.CommButton
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.solrenor.lib.FUIKitCallBack
import com.solrenor.lib.activity.WebActivity
import com.solrenor.lib.data.HttpData
import com.solrenor.lib.data.UserData
import com.solrenor.lib.event.IMLoginEvent
import com.solrenor.lib.http.api.been.UserInfo
import com.solrenor.lib.utils.CountDownTimerUtils
import com.solrenor.lib.utils.Global
import com.solrenor.lib.utils.ToastUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import org.greenrobot.eventbus.EventBus
import rx.Observer

class LoginFragment : BottomSheetDialogFragment(), TextWatcher {
    /**
     * Selects the form mode. With 0 or 1 set, initView and checkButton work on that mode's views;
     * any other value makes both do nothing.
     */
    private var loginType: Int = 0
    /**
     * Holds at most one running countdown, so a new code request can cancel the previous one and
     * onDestroyView can stop it.
     */
    private var mCountDownTimerUtils: CountDownTimerUtils? = null
    override fun getTheme(): Int {
        return R.style.LoginBottomSheetTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_fr_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Toggles between the two modes and reruns initView. checkButton is not called here, so
        // the login button keeps its old enabled state until the next text edit.
        requireView().findViewById<TextView>(R.id.tvLoginPassword).setOnClickListener {
            if (loginType == 0) {
                loginType = 1
            } else if (loginType == 1) {
                loginType = 0
            }
            initView()
        }
        requireView().findViewById<CommButton>(R.id.tvLogin).setOnClickListener {
            login()
        }
        requireView().findViewById<EditText>(R.id.phoneText).setText(FUIKit.getPhone())
        // A stored zone loses a leading plus sign, e.g. "+44" becomes "44". A null or empty zone
        // falls back to the zoneCode string resource.
        var zone: String? = FUIKit.getZone()
        if (zone.isNullOrEmpty()) {
            zone = getString(R.string.zoneCode)
        } else if (zone.startsWith("+")) {
            zone = zone.substring(1)
        }
        requireView().findViewById<EditText>(R.id.zoneText).setText(zone)

        requireView().findViewById<TextView>(R.id.getCode).setOnClickListener { getValidCode() }

        if (IMApp.allowGuest) {
            requireView().findViewById<LinearLayout>(R.id.guestLogin).visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than gone, so the guest row still takes up its layout space.
            requireView().findViewById<LinearLayout>(R.id.guestLogin).visibility = View.INVISIBLE
        }
        requireView().findViewById<LinearLayout>(R.id.guestLogin).setOnClickListener {
            // The guest entry only closes the sheet when guests are allowed, nobody is logged in
            // and no phone is stored. Any other case shows the walkAway toast.
            if (IMApp.allowGuest && !UserData.isLogin() && TextUtils.isEmpty(FUIKit.getPhone())) {
                dismiss()

            } else {

                ToastUtil.toastShortMessage(R.string.walkAway)
            }
        }

        requireView().findViewById<TextView>(R.id.tvProtocal).setOnClickListener {
            WebActivity.start(
                it.context,
                getUrl(R.string.serviceAgreement),
                true
            )
        }
        // The fragment itself is the watcher for all five fields; only afterTextChanged does any
        // work.
        requireView().findViewById<EditText>(R.id.zoneText).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.phoneText).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.validEdit).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.accountEdit).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.accountPwdEdit).addTextChangedListener(this)
        // Sets the button's starting state from the prefilled phone and zone.
        checkButton()
    }

    /**
     * Checks the active mode's fields in order and stops at the first empty one with its own
     * toast. The agreement checkbox must be ticked before any request is sent.
     */
    private fun login() {
        // Holds the phone number for SMS login and the account name for password login
        var account: String = ""
        var code: String = ""
        // Only SMS mode overwrites this value, so a password login always sends "86" as the zone.
        var zone: String = "86"
        if (loginType == 0) {
            account = requireView().findViewById<EditText>(R.id.phoneText).text.toString()
            code = requireView().findViewById<EditText>(R.id.validEdit).text.toString()
            zone = requireView().findViewById<EditText>(R.id.zoneText).text.toString()
            if (zone.isEmpty()) {
                ToastUtil.toastShortMessage(R.string.inputZone)
                return
            }
            if (account.isEmpty()) {
                ToastUtil.toastShortMessage(R.string.inputAccount)
                return
            }
            if (code.isEmpty()) {
                ToastUtil.toastShortMessage(R.string.please_input_smscode)
                return
            }
        } else if (loginType == 1) {
            account = requireView().findViewById<EditText>(R.id.accountEdit).text.toString()
            val pwd = requireView().findViewById<EditText>(R.id.accountPwdEdit).text.toString()
            if (account.isEmpty()) {
                ToastUtil.toastShortMessage(R.string.inputAccount)
                return
            }
            if (pwd.isEmpty()) {
                ToastUtil.toastShortMessage(R.string.please_pwd_phone)
                return
            }
            // In password mode the code argument carries the MD5 of the password, so FUIKit.login
            // gets one credential slot for both modes, told apart by loginType.
            code = Global.md5(pwd)
            if (!requireView().findViewById<CheckBox>(R.id.icCheckBox).isChecked) {
                ToastUtil.toastShortMessage(R.string.agreeProcal)
                return
            }
        }
        if (!requireView().findViewById<CheckBox>(R.id.icCheckBox).isChecked) {
            ToastUtil.toastShortMessage(R.string.agreeProcal)
            return
        }
        // Runs before the request, so the logout happens whether or not the new login then
        // succeeds.
        IMApp.logout();
        FUIKit.login(zone, account, code, loginType, object : FUIKitCallBack<Any>{
            override fun onSuccess(obj: Any?) {
                // The result is cast to UserInfo; any other non-null type throws
                // ClassCastException before the event is posted or the sheet is dismissed.
                EventBus.getDefault().post(IMLoginEvent.getInstance(obj as UserInfo, 1, true));
                dismiss()
            }

            // On failure an event with a null user and 0 is posted, and the sheet stays open so
            // the user can try again.
            override fun onError(module: String?, errCode: Int, errMsg: String?) {
                ToastUtil.toastShortMessage(errMsg)
                EventBus.getDefault()
                    .post(IMLoginEvent.getInstance(null, 0, true));
            }

        })
            }

    /**
     * Shows one mode's input layout and hides the other. The toggle label always names the mode
     * the user can switch to.
     */
    private fun initView() {
        if (loginType == 0) {
            requireView().findViewById<LinearLayout>(R.id.phoneLayout).visible()
            requireView().findViewById<LinearLayout>(R.id.accountLayout).gone()
            requireView().findViewById<TextView>(R.id.tvLoginPassword)
                .setText(getString(R.string.account_login))
        } else if (loginType == 1) {
            requireView().findViewById<LinearLayout>(R.id.phoneLayout).gone()
            requireView().findViewById<LinearLayout>(R.id.accountLayout).visible()
            requireView().findViewById<TextView>(R.id.tvLoginPassword)
                .setText(getString(R.string.loginVerifyCode))
        }
    }

    private fun getValidCode() {

        val phone = requireView().findViewById<EditText>(R.id.phoneText).text.toString()
        val zone = requireView().findViewById<EditText>(R.id.zoneText).text.toString()
        if (zone.isEmpty()) {
            ToastUtil.toastShortMessage(R.string.inputZone)
            return
        }
        if (phone.isEmpty()) {
            ToastUtil.toastShortMessage(R.string.inputPhoneNum)
            return
        }
        // The countdown starts before the request, so it runs even when the request fails or
        // returns a nonzero ret.
        shouldStartCount()
      // getValidCode may return null. Then nothing is subscribed and no toast appears, though the
      // countdown still runs.
      FIMManager.getInstance().getValidCode(zone, phone, 1)?.subscribe(object : Observer<HttpData<Int?>>{
          override fun onCompleted() {

          }

          override fun onError(e: Throwable?) {
              ToastUtil.toastShortMessage(R.string.netError)
          }

          override fun onNext(t: HttpData<Int?>?) {
              // A null response is ignored with no toast.
              if (t == null) {
                  return
              }

              // Result codes returned by the server for the SMS request
              when (t.ret) {
                  // Only 0 confirms that a code was sent. Any ret other than 0, 100, 101 or 102
                  // gets the generic send-failed toast.
                  0 -> ToastUtil.toastShortMessage(R.string.verifyCodeSendTips)
                  100 -> ToastUtil.toastShortMessage(R.string.aniglePhone)
                  101 -> ToastUtil.toastShortMessage(R.string.phoneIsRegister)
                  102 -> ToastUtil.toastShortMessage(R.string.phoneNotRegister)
                  else -> ToastUtil.toastShortMessage(R.string.sendFailedTryAgain)
              }

            }

      })

    }

    private fun shouldStartCount() {
        // Cancelling first stops repeated taps from leaving two timers updating the same view.
        mCountDownTimerUtils?.cancel()
        // 45 seconds in one-second ticks, shown on the getCode view.
        mCountDownTimerUtils = CountDownTimerUtils(
            requireView().findViewById<TextView>(R.id.getCode), 45 * 1000L, 1000L
        )
        mCountDownTimerUtils?.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the timer so it does not tick against a view that has already been torn down.
        mCountDownTimerUtils?.cancel()
    }

    fun getUrl(id: Int): String {
        // The host is passed as a format argument to the string resource, and the channel is
        // appended as a query parameter.
        return getString(id, IMApp.HOST) + "?channel=" + FUIKit.getChannel()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Only sets whether the button is enabled. The agreement checkbox is not considered here, so
     * login still checks it on tap.
     */
    private fun checkButton() {
        if (loginType == 0) {
            val zone = requireView().findViewById<EditText>(R.id.zoneText).text.toString()
            val phone = requireView().findViewById<EditText>(R.id.phoneText).text.toString()
            val code = requireView().findViewById<EditText>(R.id.validEdit).text.toString()
            requireView().findViewById<CommButton>(R.id.tvLogin)
                .setEnable(phone.isNotEmpty() && code.isNotEmpty() && zone.isNotEmpty())
        } else if (loginType == 1) {
            val account = requireView().findViewById<EditText>(R.id.accountEdit).text.toString()
            val pwd = requireView().findViewById<EditText>(R.id.accountPwdEdit).text.toString()
            requireView().findViewById<CommButton>(R.id.tvLogin)
                .setEnable(account.isNotEmpty() && pwd.isNotEmpty())
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // Any edit in any of the five watched fields reevaluates the button for the current mode.
        checkButton()
    }
}
