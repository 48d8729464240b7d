/*
 * Shows the wallet: a header with balances and a list of tasks, refreshed by pull-to-refresh and
 * on each resume. refresh asks GlobalViewModel for user info and the view model for tasks. The
 * user-info update stops the spinner and rebinds the list, while the task list goes to the inner
 * task adapter. Task button taps either start the task, through an EventBus event or a share, or
 * claim its reward; the share flag ties a share tap to the completeTask call made in onStop.
 */
package com.velvera.live.main.mine.wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ColorUtils
import com.solrenor.lib.event.GoMainEvent
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.main.mine.share.Share
import com.velvera.live.main.mine.wallet.bill.BillActivity
import org.greenrobot.eventbus.EventBus

class WalletActivity : BaseStatefulActivity<WalletViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, WalletActivity::class.java))
        }
    }

    private val refreshLayout by lazy {
        findViewById<SwipeRefreshLayout>(R.id.srl_refresh)
    }
    private val recyclerView by lazy {
        findViewById<RecyclerView>(R.id.recycler_view)
    }

    private val adapter by lazy {
        WalletAdapter().apply {
            // Taps on the row button arrive here because TaskAdapter registers R.id.button as a
            // child click target while binding.
            adapter.setOnItemChildClickListener { view, position ->
                when (view.id) {
                    R.id.button -> {
                        adapter.data?.getOrNull(position)?.let {
                            // Status 0 starts the task, chosen by its id; status 1 claims the
                            // reward through the view model; any other status, such as 2, does
                            // nothing.
                            when (it.status) {
                                0 -> {
                                    when (it.id) {
                                        "2" -> {
                                            EventBus.getDefault().post(GoMainEvent(1, 0))
                                        }
                                        "3" -> {
                                            EventBus.getDefault().post(GoMainEvent(2, 0))
                                        }
                                        "4" -> {
                                           // 分享
                                            val shareConfig = GlobalViewModel.shareConfig.value
                                            shareConfig?.let { config ->
                                                share = true
                                                Share.share("${config.shareTitle}\n${config.shareText}\n${config.downloadUrl}")
                                            }
                                        }
                                        else -> {
                                        }
                                    }
                                }
                                1 -> {
                                    viewModel.rewardTask(it.id)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Read and cleared in onStop and cleared on each onResume, so only a stop that follows a share
     * tap with no resume in between completes task 4.
     */
    private var share = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_refreshable_recycler_view)
        refreshLayout.setColorSchemeColors(ColorUtils.getColor(R.color.colorPrimary))
        refreshLayout.setOnRefreshListener {
            refresh()
        }

        recyclerView.adapter = adapter
        GlobalViewModel.userInfo.observe(this) {
            refreshLayout.isRefreshing = false
            // Rebinds the whole list, header included, whenever user info changes; this is also
            // where the refresh spinner ends.
            adapter.notifyDataSetChanged()
        }
        viewModel.tasks.observe(this) {
            adapter.adapter.data = it
            adapter.finishLoadMore(false)
        }
    }

    override fun onResume() {
        super.onResume()
        share = false
        // Reloads balances and task states each time the screen returns to the foreground.
        refresh()
    }

    override fun onStop() {
        super.onStop()
        if (share) {
            share = false
            GlobalViewModel.completeTask("4")
        }
    }

    private fun refresh() {
        refreshLayout.isRefreshing = true
        GlobalViewModel.getUserInfo()
        viewModel.getTask()
    }

    override fun onTitleBarCreated(bar: View) {
        super.onTitleBarCreated(bar)
        titleBar.addTextMenu(getString(R.string.bill),
            R.drawable.shape_rec_gradient_15a5b6_3af23a_10dp, 14) {
            BillActivity.start(it.context)
        }
    }
}
