/*
 * Builds the subscription screen from three lists: subscribed leagues, the matches of the selected
 * league, and today's matches. A refresh, on resume or on pull, asks GlobalViewModel for starred
 * leagues and the view model for today's matches. Observers fill the adapters and stop the
 * spinner. Setting the league data picks a league, and LeagueAdapter's listener then pushes that
 * league's matches into matchAdapter. Tapping ivCollect in either match list stars or unstars the
 * match, and user info updates redraw both lists.
 */
package com.velvera.live.main.subscribe.match

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.solrenor.lib.utils.TimeUtil
import com.velvera.base.fragment.RefreshFragment
import com.velvera.base.util.TimeFormatter
import com.velvera.base.util.getColor
import com.velvera.base.util.getWeekDay
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.League
import com.velvera.live.entity.User
import com.velvera.live.main.schedule.MatchListAdapter
import com.velvera.live.main.subscribe.league.LeagueActivity
import kotlinx.android.synthetic.main.fragment_subscribe_league.*

/**
 * 赛事
 */
class MatchFragment : RefreshFragment<MatchViewModel>() {

    companion object {
        const val MARKER = 1900972931
    }

    // Built lazily on first use in onContentViewCreated. Its listener touches rvMatch and
    // tvNoMatch, so it must only fire after the views exist, which holds because league data is
    // set from an observer.
    private val leagueAdapter: LeagueAdapter by lazy {
        LeagueAdapter().apply {
            leagueChangedListener = object : LeagueAdapter.LeagueChangedListener {
                // Show the matches of the selected league
                override fun onLeagueChanged(league: League?) {
                    val matches = league?.matches
                    matchAdapter.data = matches
                    // A null league or a league without matches shows tvNoMatch instead of the
                    // list.
                    if (matches.isNullOrEmpty()) {
                        rvMatch.gone()
                        tvNoMatch.visible()
                    } else {
                        rvMatch.visible()
                        tvNoMatch.gone()
                    }
                }
            }
        }
    }

    internal val matchAdapter: MatchListAdapter.Adapter by lazy {
        MatchListAdapter.Adapter().apply {
            // The tap toggles by the match's current star state in GlobalViewModel, so a starred
            // match is unstarred and vice versa.
            setOnItemChildClickListener { view, position ->
                if (view.id == R.id.ivCollect) {
                    data?.getOrNull(position)?.let {
                        if (GlobalViewModel.isStar(it)) {
                            viewModel?.unStarMatch(it)
                        } else {
                            viewModel?.starMatch(it)
                        }
                    }
                }
            }
        }
    }

    private val todayMatchAdapter: MatchListAdapter by lazy {
        MatchListAdapter().apply {
            // MatchListAdapter wraps an inner adapter, so both the click listener and the data
            // lookup go through its adapter property.
            adapter.setOnItemChildClickListener { view, position ->
                if (view.id == R.id.ivCollect) {
                    adapter.data?.getOrNull(position)?.let {
                        if (GlobalViewModel.isStar(it)) {
                            viewModel?.unStarMatch(it)
                        } else {
                            viewModel?.starMatch(it)
                        }
                    }
                }
            }
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.fragment_subscribe_league
    }

    override fun onContentViewCreated(rootView: View) {
        super.onContentViewCreated(rootView)

        refreshLayout.setColorSchemeColors(getColor(R.color.colorPrimary))
        refreshLayout.setOnRefreshListener { refresh(null) }
        rvLeague.adapter = leagueAdapter
        rvMatch.adapter = matchAdapter
        rvTodayMatch.adapter = todayMatchAdapter

        val currentTime = TimeUtil.getCurrentTime()
        // Shows today's date as month and day followed by the weekday.
        tvDate.text = TimeFormatter.format(currentTime, "MM月dd日") + "  " + currentTime.getWeekDay()

        tvNotLogin.setText(R.string.login_view_subscribed_league)

        changeButton.setOnClickListener {
            startActivity(Intent(activity, LeagueActivity::class.java))
        }

        loginButton.setOnClickListener {
            User.login()
        }

        // Every emission clears the spinner. When logged out, the subscription views are hidden
        // behind the login prompt. The early return leaves the league adapter holding its previous
        // data.
        GlobalViewModel.starLeague.observe(viewLifecycleOwner, Observer {
            refreshLayout.isRefreshing = false
            if (!User.isLogin()) {
                notLoginView.visible()
                mySubscribe.gone()
                rvLeague.gone()
                rvMatch.gone()
                tvNoMatch.gone()
                return@Observer
            }
            notLoginView.gone()
            mySubscribe.visible()
            rvLeague.visible()

            // Leagues are sorted by count, largest first. The total treats null counts and a null
            // list as 0. Example: counts 3 and 5 give the order [5, 3] and the text 近期共8场.
            leagueAdapter.data = it?.sortedByDescending { it?.count }
            tvCount.text = StringBuilder().append("近期共")
                    .append(it?.sumBy { it?.count ?: 0 } ?: 0)
                    .append('场').toString()
        })

        GlobalViewModel.userInfo.observe(viewLifecycleOwner, Observer {
            refreshLayout.isRefreshing = false
            // Only a redraw happens here, so the star icons follow the new user state without
            // reloading data.
            matchAdapter.notifyDataSetChanged()
            todayMatchAdapter.notifyDataSetChanged()
        })

        viewModel.todayHotMatch.observe(viewLifecycleOwner, Observer {
            refreshLayout.isRefreshing = false
            todayMatchAdapter.data = it
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made elsewhere, such as in LeagueActivity, show up
        // on return.
        refresh(null)
    }

    override fun refresh(v: View?) {
        super.refresh(v)

        // The spinner stays on until the first of the observers clears it.
        refreshLayout.isRefreshing = true
        GlobalViewModel.starLeague()
        viewModel.getTodayHotMatch()
    }

}
