/*
 * Lists the matches the user follows, taken from the shared GlobalViewModel. refresh shows a
 * loading indicator and asks GlobalViewModel to reload. The answer arrives through
 * focusMatchChanged, whose observer hides the indicator and shows either the list or an empty
 * state. Tapping a row opens its room, and the collect icon toggles whether that match is
 * followed.
 */
package com.velvera.live.main.schedule.focus

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.fragment.RefreshFragment
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.event.FocusEvent
import com.velvera.live.main.schedule.ScheduleViewModel
import com.velvera.live.main.schedule.match.MatchListAdapter
import com.velvera.live.room.RoomActivity
import org.greenrobot.eventbus.EventBus

class ScheduleFocusFragment : RefreshFragment<ScheduleViewModel>() {

    private val adapter: MatchListAdapter by lazy { MatchListAdapter() }

    override fun getContentLayout(): Int = R.layout.fragment_schedule_focus

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        requireView().findViewById<RecyclerView>(R.id.swipe_target).adapter = adapter

        GlobalViewModel.focusMatchChanged.observe(this) {
            hideLoading()
            // A false value only hides the loading indicator and leaves the current list or empty
            // state as it is.
            if (it) {
                if (GlobalViewModel.focusMatch.isNotEmpty()) {
                    setNoData(false)
                    adapter.adapter.data = GlobalViewModel.focusMatch
                } else
                    setNoData(
                        true,
                        R.string.no_focus_match,
                        R.string.try_focus,
                        View.OnClickListener {
                            // The empty-state button only posts a FocusEvent, and this fragment
                            // does not handle that event itself.
                            EventBus.getDefault().post(FocusEvent())
                        }
                    )
            }
        }

        adapter.adapter.setOnItemClickListener { view, position ->
            adapter.adapter.data?.getOrNull(position)?.let {
                RoomActivity.start(view.context, matchId = it.id, matchType = it.type)
            }
        }

        adapter.adapter.setOnItemChildClickListener { view, position ->
            when (view.id) {
                // Unfollows the match if it is already followed and follows it otherwise; a
                // position outside the data is ignored.
                R.id.ivCollect -> adapter.adapter.data?.getOrNull(position)?.let {
                    if (GlobalViewModel.isFocusMatch(it))
                        GlobalViewModel.unFocusMatch(it)
                    else
                        GlobalViewModel.focusMatch(it)
                }
            }
        }
    }

    override fun refresh(view: View) {
        super.refresh(view)
        showLoading()
        GlobalViewModel.getFocusMatch()
    }

}
