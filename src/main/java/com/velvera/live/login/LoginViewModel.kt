package com.velvera.live.login

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.solrenor.im.IMApp
import com.solrenor.lib.FUIKit
import com.solrenor.lib.utils.Config
import com.solrenor.lib.utils.Global
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.MineApi
import com.velvera.live.api.Model
import com.velvera.live.api.Model.unwrap
import com.velvera.live.api.Reply
import com.velvera.live.api.call
import com.velvera.live.api.reason
import com.velvera.live.entity.LoginInfo
import com.velvera.live.entity.User
import com.velvera.live.event.LoginFreeLanEvent
import org.greenrobot.eventbus.EventBus
import rx.Observable

/**
 * Phone login by SMS code or password (the first SMS login registers the number). The session
 * also opens the IM side: its token is the IM session key that IMApp.refresh logs in with.
 */
class LoginViewModel : BaseViewModel<Model>() {

    val loginSuccess = MutableLiveData<Boolean?>()

    /** Emits each time a code was sent. */
    val getSmsCodeSuccess = MutableLiveData<Boolean>()

    fun getSmsCode(phone: String) {
        MineApi.api.sms(phone).call { getSmsCodeSuccess.value = true }
    }

    fun login(phone: String, sms: String?, pwd: String?) {
        onLogin(MineApi.api.login(phone, sms, pwd?.let { Global.md5(it) }))
    }

    /** Sets a new password with an SMS code; the user is then logged in. */
    fun resetPassword(phone: String, sms: String, pwd: String) {
        onLogin(MineApi.api.resetPassword(phone, sms, Global.md5(pwd)))
    }

    private fun onLogin(request: Observable<Reply<LoginInfo>>) {
        request.unwrap().subscribe({
            IMApp.logout()
            User.loginInfo = it
            Config.putString(FUIKit.KEY_FAST_KEY, it.token ?: "")
            GlobalViewModel.getUserInfo()
            EventBus.getDefault().postSticky(LoginFreeLanEvent())
            loginSuccess.value = true
        }) {
            ToastUtils.showShort(it.reason())
            loginSuccess.value = false
        }
    }
}
