/*
 * Reads an amount, asks WalletViewModel to recharge it, and closes with a toast once the new
 * balance is published.
 */
package com.velvera.live.main.mine.wallet.recharge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.toInt
import com.velvera.live.R
import com.velvera.live.entity.User
import com.velvera.live.main.mine.wallet.WalletViewModel

/** Buys ball coins. */
class RechargeActivity : BaseStatefulActivity<WalletViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, RechargeActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_amount)
        // Uses the cached balance, or 0 when there is no user; it is not refreshed while this
        // screen is open.
        findViewById<TextView>(R.id.tvBalance).text = "${User.userInfo?.balance ?: 0}"
        findViewById<View>(R.id.btnSubmit).setOnClickListener {
            // Converted with the base toInt extension. An amount of 0 or less gets the toast and
            // no request.
            val amount = findViewById<EditText>(R.id.etAmount).text.toString().toInt()
            if (amount <= 0) ToastUtils.showShort(R.string.mine_amount_empty) else viewModel.recharge(amount)
        }
        // WalletViewModel sets balance only after a recharge or withdrawal returns, so any
        // emission here means the recharge went through.
        viewModel.balance.observe(this) {
            ToastUtils.showShort(R.string.mine_recharged)
            finish()
        }
    }
}
