/*
 * Shows a basketball match's live data in the room, reusing the football RealtimeViewModel,
 * TextLiveAdapter and DataAdapter. Each resume or pull-to-refresh asks for the match detail. The
 * observer writes the status and score into RoomActivity and fills the text-live and statistics
 * lists. While the match is in play, each result schedules the next fetch through the view model's
 * delay, so polling continues until a result shows the match out of play or the view model is
 * cleared.
 */
package com.velvera.live.match.realtime.basketball

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvera.base.fragment.BaseFragment
import com.velvera.live.R
import com.velvera.live.common.EmptyAdapter
import com.velvera.live.entity.Match
import com.velvera.live.entity.MatchDetail
import com.velvera.live.match.realtime.football.DataAdapter
import com.velvera.live.match.realtime.football.RealtimeViewModel
import com.velvera.live.match.realtime.football.TextLiveAdapter
import com.velvera.live.room.RoomActivity

/** The room's live-data tab of a basketball match: status and score, text live and statistics. */
class RealtimeFragment : BaseFragment<RealtimeViewModel>() {

    private val room get() = activity as? RoomActivity

    private val textLiveAdapter by lazy { EmptyAdapter(TextLiveAdapter()) }
    private val dataAdapter by lazy { DataAdapter() }

    override fun getContentLayout(): Int = R.layout.fragment_match_real_time_basketball

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener { refresh() }
        findViewById<RecyclerView>(R.id.rvNews).adapter = textLiveAdapter
        findViewById<RecyclerView>(R.id.rvData).adapter = dataAdapter
        // A null isLoading counts as not refreshing.
        viewModel.isLoading.observe(viewLifecycleOwner) { refreshLayout.isRefreshing = it == true }
        viewModel.matchDetail.observe(viewLifecycleOwner) { setData(it) }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        // getMatchDetail cancels any waiting delayed fetch first, so a refresh never stacks a
        // second poll.
        viewModel.getMatchDetail(room?.matchType, room?.matchId)
    }

    private fun setData(detail: MatchDetail?) {
        detail ?: return
        room?.let {
            // This Match is built only to reuse its status text and living check for this status
            // code, with type 2 selecting basketball.
            val match = Match().apply {
                type = 2
                statusCode = detail.status
            }
            // A missing part becomes empty. For example, a null status text with show_time "8:00"
            // gives " 8:00".
            it.setStatus("${match.getStatus() ?: ""} ${detail.show_time ?: ""}")
            it.setScore(detail.matchScore)
            if (match.living()) viewModel.delay(it.matchType, it.matchId)
        }
        // The commentary is shown in the reverse of the order the server sends it.
        textLiveAdapter.adapter.setData(detail.textLive?.reversed())
        dataAdapter.setData(detail.stats)
    }
}
