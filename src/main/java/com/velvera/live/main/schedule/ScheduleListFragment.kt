/*
 * Shows one list of matches for a status code passed in its arguments, with today's date above the
 * list. The status only decides whether the date button is shown. The date text uses the app
 * language as its locale.
 */
package com.velvera.live.main.schedule

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.solrenor.lib.utils.TimeUtil
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.util.App
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.main.matchschedule.ScheduleUtil

import kotlinx.android.synthetic.main.fragment_schedule_list.*

import java.util.Locale

class ScheduleListFragment : BaseFragment<DefaultViewModel>() {
    companion object {
        const val STATUS_ALL = 0
        const val STATUS_ING = 1
        const val STATUS_SCHEDULE = 2
        const val STATUS_END = 3
        const val STATUS_STAR = 4

        fun newInstance(status: Int): ScheduleListFragment {
            return ScheduleListFragment().apply {
                arguments = Bundle().apply {
                    putInt("status", status)
                }
            }
        }

        /**
         * Formats with a Locale built from the app language code rather than from the device
         * default.
         */
        fun getDateString(timeMillis: Long): String {
            val locale = Locale(App.getLanguage())
            return ScheduleUtil.getDateString(timeMillis, locale)
        }
    }

    override fun getContentLayout(): Int = R.layout.fragment_schedule_list

    /**
     * Missing arguments give STATUS_ALL, and a missing key also reads as 0, which is the same
     * value.
     */
    private val status by lazy {
        arguments?.getInt("status") ?: STATUS_ALL
    }

    private val swipeRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.srl_refresh)

    private val recyclerView get() =
        findViewById<RecyclerView>(R.id.recycler_view)

    private val scheduleAdapter by lazy { MatchListAdapter() }
    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        tvDate.text = getDateString(TimeUtil.getCurrentTime())
        recyclerView.adapter = scheduleAdapter
        // The date button is shown only for STATUS_SCHEDULE and STATUS_END lists and is hidden for
        // all other statuses.
        when (status) {
            STATUS_SCHEDULE, STATUS_END -> dateButton.visible()
            else -> dateButton.gone()
        }
    }
}
