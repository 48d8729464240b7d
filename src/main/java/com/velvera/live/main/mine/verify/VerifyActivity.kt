/*
 * Runs the real-name verification form: an id number, a name and an SMS code sent to the user's
 * cached phone. Every edit of the three fields re-checks whether submit is enabled. A successful
 * code request starts a countdown that StopWatch drives through onTick. A successful verification
 * marks the cached user and moves on to AnchorVerifyActivity.
 */
package com.velvera.live.main.mine.verify

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.solrenor.im.view.CommButton
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.secretPhone
import com.velvera.base.util.StopWatch
import com.velvera.live.R
import com.velvera.live.entity.User

class VerifyActivity : BaseStatefulActivity<VerifyViewModel>(), StopWatch.View, TextWatcher {

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, VerifyActivity::class.java))
        }
    }

    /**
     * Countdown shown on the code button; startTimer sets it to 60 and each onTick lowers it by
     * one.
     */
    private var seconds = 0
    private var timer: StopWatch? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_verify)

        findViewById<EditText>(R.id.etId).addTextChangedListener(this)
        findViewById<EditText>(R.id.etName).addTextChangedListener(this)
        findViewById<EditText>(R.id.etCode).addTextChangedListener(this)

        // Shows the masked form of the cached phone; the unmasked phone is what getSmsCode
        // receives.
        findViewById<TextView>(R.id.tvContact).text = User.userInfo?.phone?.secretPhone()
        findViewById<TextView>(R.id.buttonCode).setOnClickListener {
            viewModel.getSmsCode(User.userInfo?.phone)
        }
        findViewById<CommButton>(R.id.btnSubmit).setOnClickListener {
            viewModel.verify(
                findViewById<EditText>(R.id.etId).text.toString(),
                findViewById<EditText>(R.id.etName).text.toString(),
                findViewById<EditText>(R.id.etCode).text.toString()
            )
        }
        viewModel.getSmsCodeSuccess.observe(this) {
            startTimer()
        }
        viewModel.success.observe(this) {
            if (it == true) {
                // Sets the cached user's realStatus to 1 right away, before leaving for the next
                // step.
                User.userInfo?.realStatus = 1
                AnchorVerifyActivity.start(this)
                finish()
            }
        }
        checkButton()
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    private fun startTimer() {
        findViewById<TextView>(R.id.buttonCode).isEnabled = false
        seconds = 60
        // Cancels any earlier timer first, so a second code request does not leave two timers
        // ticking the same counter.
        timer?.cancel()
        timer = StopWatch(this)
        timer?.start()
    }

    override fun onTick() {
        findViewById<TextView>(R.id.buttonCode).text = "${seconds}s"
        // Ticks show 60s down to 0s. On the tick that shows 0s, the label is restored, the timer
        // is cancelled and the button is re-enabled, and then seconds drops to -1.
        if (seconds < 1) {
            findViewById<TextView>(R.id.buttonCode).text = getString(R.string.get_sms_code)
            timer?.cancel()
            findViewById<TextView>(R.id.buttonCode).isEnabled = true
        }
        seconds--
    }

    private fun checkButton() {
        // Enabled only for an id of 15 or 18 characters, a non-empty name and a 4-character code;
        // for example, lengths 18, 1 and 4 enable it, while an id of 17 does not.
        val enable = (findViewById<EditText>(R.id.etId).length() == 15 || findViewById<EditText>(R.id.etId).length() == 18)
                && findViewById<EditText>(R.id.etName).length() > 0
                && findViewById<EditText>(R.id.etCode).length() == 4
        findViewById<CommButton>(R.id.btnSubmit).setEnable(enable)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        checkButton()
    }
}
