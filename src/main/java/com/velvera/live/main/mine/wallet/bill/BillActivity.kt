/*
 * Shows the wallet bill in a RecyclerView with the points-history row adapter. The bill loads
 * once, in onCreate.
 */
package com.velvera.live.main.mine.wallet.bill

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.live.R
import com.velvera.live.entity.IntegralDetail
import com.velvera.live.main.mine.shopmall.IntegralAdapter
import com.velvera.live.main.mine.wallet.WalletViewModel

/** The ball-coin bill: recharges and withdrawals, newest first. */
class BillActivity : BaseStatefulActivity<WalletViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BillActivity::class.java))
        }
    }

    private val adapter = IntegralAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral)
        findViewById<RecyclerView>(R.id.tvIntegral).adapter = adapter
        // Copied into a new ArrayList to match the ArrayList<IntegralDetail?> parameter of
        // setData, so the adapter holds a list the view model does not.
        viewModel.bill.observe(this) { adapter.setData(ArrayList<IntegralDetail?>(it)) }
        viewModel.loadBill()
    }
}
