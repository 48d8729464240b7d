/*
 * Shows one schedule list of the single type taken from the "type" argument. The fragment owns its
 * own ScheduleViewModel and redraws the adapter from that model's matches LiveData.
 */
package com.velvera.live.main.schedule.match

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.fragment.RefreshFragment
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.main.matchschedule.ScheduleTypeNewAdapter
import com.velvera.live.main.schedule.all.ScheduleViewModel

/** One list of the schedule tab: 5 important, 0 hot, 1 football, 2 basketball, 3 finished. */
class MatchFragment : RefreshFragment<DefaultViewModel>() {

    companion object {
        /**
         * Use this to create the fragment: requireArguments throws if no arguments are set.
         */
        fun newInstance(type: Int): MatchFragment {
            return MatchFragment().apply {
                arguments = Bundle().apply { putInt("type", type) }
            }
        }
    }

    /**
     * Built directly, not through a ViewModel provider, so it is held only by this fragment
     * instance.
     */
    private val scheduleViewModel by lazy { ScheduleViewModel(requireArguments().getInt("type")) }

    private val adapter by lazy { ScheduleTypeNewAdapter() }

    override fun getContentLayout(): Int = R.layout.fragment_schedule_matches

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
        refresh()
    }

    /**
     * Reloads without showing the loading view; refresh(view) adds the loading view first.
     */
    fun refresh() {
        scheduleViewModel.getSchedule()
    }
}
