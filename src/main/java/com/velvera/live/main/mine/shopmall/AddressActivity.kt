/*
 * Saves one shipping address through the address call. It loads the user's exchanges and pre-fills
 * the field with the first non-empty address among them, unless the field already has text.
 */
package com.velvera.live.main.mine.shopmall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.live.R
import com.velvera.live.api.MineApi
import com.velvera.live.api.call
import com.velvera.live.entity.User

/** The shipping address (or QQ number) for the exchanges that still have none. */
class AddressActivity : BaseStatefulActivity<AddressViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AddressActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        val etAddress = findViewById<EditText>(R.id.etAddress)
        // Offers the address given last time.
        viewModel.exchangeList.observe(this) { list ->
            if (etAddress.length() == 0) etAddress.setText(list?.firstOrNull { !it.address.isNullOrEmpty() }?.address)
        }
        // Runs after the observer is attached, and the pre-fill acts on whichever list arrives.
        viewModel.loadExchangeList()
        findViewById<View>(R.id.btnSubmit).setOnClickListener {
            // Trimmed, so an address of only whitespace is rejected with the toast and no request
            // is made.
            val address = etAddress.text.toString().trim()
            if (address.isEmpty()) {
                ToastUtils.showShort(R.string.mine_address_empty)
                return@setOnClickListener
            }
            MineApi.api.address(User.token, address).call {
                ToastUtils.showShort(R.string.mine_address_saved)
                finish()
            }
        }
    }
}
