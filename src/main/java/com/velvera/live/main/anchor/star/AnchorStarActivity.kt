/*
 * Shows a pull-to-refresh list of anchors from the view model's ranking feed. onCreate wires the
 * refresh gesture and adapter, observes imRanking, then starts the first load. Each refresh turns
 * the spinner on and asks the view model for data. Each emitted value, including null after a
 * failed request, replaces the adapter's list and turns the spinner off.
 */
package com.velvera.live.main.anchor.star

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.live.R

class AnchorStarActivity : BaseStatefulActivity<AnchorStarViewModel>() {

    companion object {
        fun start(context: Context) {
            with(Intent(context, AnchorStarActivity::class.java)) {
                context.startActivity(this)
            }
        }
    }

    /**
     * These lazy lookups only work once setContentView in onCreate has run, so they must not be
     * touched earlier.
     */
    private val refreshLayout: SwipeRefreshLayout by lazy {
        findViewById<SwipeRefreshLayout>(R.id.srl_refresh)
    }

    private val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recycler_view)
    }

    private val adapter by lazy {
        AnchorStarAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anchor_star)
        refreshLayout.setOnRefreshListener { refresh() }
        recyclerView.adapter = adapter
        viewModel.imRanking.observe(this) {
            adapter.data = it
            refreshLayout.isRefreshing = false
        }
        refresh()
    }

    private fun refresh() {
        refreshLayout.isRefreshing = true
        viewModel.getIMAnchorRanking()
    }
}
