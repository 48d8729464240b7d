/*
 * Lists exchange records. The view model's exchangeList feeds the adapter, and loading starts once
 * the observer is attached. A tap on an item's address button or QQ button opens AddressActivity.
 */
package com.velvera.live.main.mine.shopmall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.live.R
import com.velvera.live.entity.ExchangeDetail

class ExchangeActivity : BaseStatefulActivity<ExchangeViewModel>() {

    companion object {
        fun start(context: Context?) {
            if (context != null) {
                context.startActivity(Intent(context, ExchangeActivity::class.java))
            }
        }
    }

    /**
     * Built on first use, which is the adapter assignment in onCreate.
     */
    private val exchangeAdapter: ExchangeAdapter by lazy { ExchangeAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange)

        findViewById<RecyclerView>(R.id.tvExchange).adapter = exchangeAdapter
        // Each posted list replaces the adapter data, and the cast succeeds only when the list is
        // an ArrayList. The observer is registered with observeForever, so it is not bound to this
        // activity's lifecycle.
        viewModel.exchangeList.observeForever { exchangeAdapter.setData(it as ArrayList<ExchangeDetail?>) }
        viewModel.loadExchangeList()

        exchangeAdapter.setOnItemChildClickListener { view, position ->
            val exchangeDetail = exchangeAdapter.getData()[position] as ExchangeDetail
            // Both buttons lead to the same address screen, and any other child view does nothing.
            when (view.id) {
                R.id.buttonAddress -> {
                    AddressActivity.start(view.context)
                }
                R.id.buttonQQ -> {
                    AddressActivity.start(view.context)
                }
                else -> {
                }
            }
        }
    }
}
