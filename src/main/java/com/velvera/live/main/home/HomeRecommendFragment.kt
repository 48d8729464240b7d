/*
 * Shows a pull-to-refresh home feed, with a header view above a RecyclerView, inside a
 * NestedScrollView. refresh() asks the view model for data through getEncryptionForyou and asks
 * the header for matches; liveAllData then delivers the list to the adapter and stops the spinner.
 * Request errors call NetDao.getLocalHost() and schedule a new refresh, at most once per three
 * minutes. onResume reloads when more than five minutes have passed since refreshTime. Each scroll
 * change is posted on EventBus as HomeScrollY.
 */
package com.velvera.live.main.home

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solrenor.lib.BackgroundTasks
import com.solrenor.lib.data.UserData
import com.velvera.base.fragment.BaseStatefulFragment
import com.velvera.base.util.getColor
import com.velvera.base.util.gone
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.dao.NetDao
import com.velvera.live.event.HomeScrollY
import org.greenrobot.eventbus.EventBus

class HomeRecommendFragment : BaseStatefulFragment<HomeRecommendViewModel>() {
    /**
     * Time of the last error-triggered reload; starting at 0 lets the first error pass the
     * three-minute check.
     */
    private var changeRouterTime = 0L

    override fun getContentLayout(): Int = R.layout.fragment_home_recommend

    private val homeAdapter: HomeNewAdapter by lazy { HomeNewAdapter() }
    private val refreshLayout: SwipeRefreshLayout by lazy { findViewById(R.id.refreshLayout) }
    private val rvRecommend: RecyclerView by lazy { findViewById(R.id.rvRecommend) }
    private val homeHeader: HomeRecommendHeader by lazy { findViewById(R.id.homeHeader) }
    private val nestedScrollView: NestedScrollView by lazy { findViewById(R.id.nestedScrollView) }

    /**
     * Set at construction and updated only in onResume, so the five-minute check counts from
     * fragment creation, not from manual refreshes.
     */
    private var refreshTime = System.currentTimeMillis()

    private var page: Int = 1

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)



        refreshLayout.setColorSchemeColors(getColor(R.color.colorPrimary))
        refreshLayout.setOnRefreshListener {
            refresh()
        }
        rvRecommend.adapter = homeAdapter

        // Assigning the view model makes the header register its observers and load right away,
        // before the delayed first refresh below.
        homeHeader.viewModel = viewModel

        viewModel.liveAllData.observe(this) { items ->
            refreshLayout.isRefreshing = false
            homeAdapter.data = items
        }
        viewModel.requestError.observe(this) { error ->
            val currentTimeMillis: Long = System.currentTimeMillis()
            // Switch to another host at most every three minutes, then reload
            if (error && currentTimeMillis - changeRouterTime > 3 * 60 * 1000) {
                changeRouterTime = currentTimeMillis
                NetDao.getLocalHost()
                // The reload waits 1000 ms after the host call.
                BackgroundTasks.getInstance().postDelayed({
                    refresh()
                }, 1000)
            }
        }
        requireView().findViewById<ImageView>(R.id.kefuIcon).setOnClickListener {
            // When serverConfig or service_uid is null, the click does nothing.
            GlobalViewModel.serverConfig.value?.service_uid?.let {
                UserData.toServiceChat(context, it)
            }
        }
        requireView().findViewById<ImageView>(R.id.kefuClose).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.kefuLayout).gone()
        }
        // The first load is posted one second after view creation rather than run at once.
        BackgroundTasks.getInstance().postDelayed({
            refresh()
        }, 1000)
        nestedScrollView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            EventBus.getDefault().post(HomeScrollY(scrollY))
        }
    }

    private fun refresh() {
        page = 1
        refreshLayout.isRefreshing = true
        viewModel.getEncryptionForyou()
        homeHeader.refreshMatch()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while a load is still showing the spinner.
        if (!refreshLayout.isRefreshing) {
            val currentTimeMillis: Long = System.currentTimeMillis()
            // 1000 * 60 * 5 = 300000 ms; resuming four minutes after refreshTime does nothing.
            if (currentTimeMillis - refreshTime > 1000 * 60 * 5) {
                refreshTime = currentTimeMillis
                BackgroundTasks.getInstance().postDelayed({
                    refresh()
                }, 200)
            }
        }
    }

    override fun onDestroy() {
        // Unbound before the base class tears down the fragment.
        BannerManager.unbind()
        super.onDestroy()
    }
}
