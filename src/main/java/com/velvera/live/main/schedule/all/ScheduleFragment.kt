/*
 * Lists the matches held by the parent ScheduleTypeFragment's shared ScheduleViewModel and drives
 * its filter round trip. A refresh asks the model to load, and the model's matches LiveData feeds
 * the adapter. A filter result arriving over EventBus replaces the model's competitions, which
 * re-filters and re-posts the list without a new request. The filtering flag ties each result to a
 * filter this fragment opened.
 */
package com.velvera.live.main.schedule.all

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.fragment.RefreshFragment
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.event.FilterRequest
import com.velvera.live.main.matchschedule.ScheduleTypeNewAdapter
import com.velvera.live.main.schedule.Filterable
import com.velvera.live.main.schedule.ScheduleTypeFragment
import com.velvera.live.main.schedule.filter.MatchFilterActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * All coming matches of the parent ScheduleTypeFragment's type, by day; the filter narrows them to
 * the competitions picked in MatchFilterActivity.
 */
class ScheduleFragment : RefreshFragment<DefaultViewModel>(), Filterable {

    /**
     * Requires the parent fragment to be a ScheduleTypeFragment; any other parent throws a
     * ClassCastException on first use.
     */
    private val scheduleViewModel: ScheduleViewModel by lazy {
        (parentFragment as ScheduleTypeFragment).todayScheduleViewModel
    }

    private val adapter by lazy { ScheduleTypeNewAdapter() }

    /** True from opening the filter until its result comes back. */
    private var filtering = false

    override fun getContentLayout(): Int = R.layout.fragment_schedule_matches

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered from onCreate to onDestroy, so results still arrive while the view is gone.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        findViewById<RecyclerView>(R.id.swipe_target).adapter = adapter
        scheduleViewModel.matches.observe(viewLifecycleOwner) {
            hideLoading()
            adapter.data = it
            setNoData(it.isNullOrEmpty())
        }
        refresh(view)
    }

    override fun refresh(view: View?) {
        showLoading()
        scheduleViewModel.getSchedule()
    }

    override fun filter(view: View) {
        filtering = true
        MatchFilterActivity.start(
            view.context,
            FilterRequest(scheduleViewModel.type, listOf(FilterRequest.Entry(0, scheduleViewModel.competitions)))
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterResult(result: FilterRequest.Result) {
        // Ignores results meant for another page, since every registered subscriber receives each
        // posted result.
        if (!filtering) return
        filtering = false
        scheduleViewModel.competitions = result.competitions
    }
}
