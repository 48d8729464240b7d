/*
 * Shows one group of competitions on the match filter screen and lets the user select some of
 * them. The hosting MatchFilterActivity supplies the shared FilterRequest, and the index argument
 * picks which of its groups this page edits. The list loaded by the view model is pushed into the
 * adapter. Confirming writes the choice into the request's result, posts it on EventBus and closes
 * the activity.
 */
package com.velvera.live.main.schedule.filter.level1

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.widget.RoundRectLayout
import com.velvera.live.R
import com.velvera.live.event.FilterRequest
import com.velvera.live.main.schedule.Filterable
import com.velvera.live.main.schedule.filter.CompetitionAdapter
import com.velvera.live.main.schedule.filter.MatchFilterActivity
import org.greenrobot.eventbus.EventBus

class Level1CompetitionFragment : BaseFragment<Level1CompetitionViewModel>(), Filterable {

    /**
     * Reads the key that newInstance writes, and falls back to 0 when the fragment was created
     * without arguments.
     */
    private val index: Int by lazy { arguments?.getInt("index") ?: 0 }

    private val request: FilterRequest? by lazy { (activity as? MatchFilterActivity)?.request }

    /**
     * Stays null when there is no request, so every adapter call below goes through ?.; the
     * preselected list is the competitions of the request group whose index matches this page, or
     * null if none matches.
     */
    private val adapter: CompetitionAdapter? by lazy {
        request?.let { request ->
            CompetitionAdapter(
                request,
                request.competitions.find { it.index == index }?.competitions
            )
        }
    }

    override fun getContentLayout(): Int = LAYOUT_ID

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)

        requireView().findViewById<RecyclerView>(R.id.rvMatch).adapter = adapter
        requireView().findViewById<TextView>(R.id.tvSelectAll).setOnClickListener { adapter?.selectAll() }
        requireView().findViewById<TextView>(R.id.tvSelectReverse)
            .setOnClickListener { adapter?.selectReverse() }
        // The activity is finished even when the request has no result to post.
        requireView().findViewById<RoundRectLayout>(R.id.confirmButton).setOnClickListener {
            request?.result?.let { filterResult ->
                filterResult.index = index
                filterResult.competitions = adapter?.result
                EventBus.getDefault().post(filterResult)
            }
            activity?.finish()
        }

        viewModel.competitions.observe(this) {
            adapter?.setData(it)
        }

        viewModel.getCompetition1(request?.matchType)
    }

    override fun refresh() {
        // Skips the notify call until the fragment has reached at least CREATED.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            adapter?.notifyDataSetChanged()
        }
    }

    companion object {
        private const val LAYOUT_ID = R.layout.fragment_match_filter

        fun newInstance(index: Int): Level1CompetitionFragment {
            val bundle = Bundle()
            bundle.putInt("index", index)
            val fragment = Level1CompetitionFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
