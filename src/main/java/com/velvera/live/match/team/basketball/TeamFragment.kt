/*
 * Shows the home and away box scores for a basketball match. Team names and logos come from the
 * hosting RoomActivity, and the ViewModel supplies each side's player list through an observable.
 * Each update refills that side's MemberAdapter and recomputes the side's top goal, backboard and
 * assist players. Observers are registered before the adapters are attached and before getPlayers
 * is called, so the first delivered lists are already handled.
 */
package com.velvera.live.match.team.basketball

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.util.load
import com.velvera.base.util.toInt
import com.velvera.live.R
import com.velvera.live.entity.BasketballPlayer
import com.velvera.live.room.RoomActivity

class TeamFragment : BaseFragment<TeamViewModel>() {

    /**
     * These six values are read from the hosting activity on first access and stay null if it is
     * not a RoomActivity. They must not be read before the fragment is attached, because the null
     * would be cached.
     */
    private val matchType: Int? by lazy {
        (activity as? RoomActivity)?.matchType
    }

    private val matchId: String? by lazy {
        (activity as? RoomActivity)?.matchId
    }

    private val homeName: String? by lazy {
        (activity as? RoomActivity)?.homeName
    }

    private val awayName: String? by lazy {
        (activity as? RoomActivity)?.awayName
    }

    private val imgHome: String? by lazy {
        (activity as? RoomActivity)?.homeLogo
    }

    private val imgAway: String? by lazy {
        (activity as? RoomActivity)?.awayLogo
    }

    override fun getContentLayout(): Int {
        return R.layout.fragment_match_detail_team_basketball
    }

    /**
     * There is one adapter per team. Each is attached to its RecyclerView once below, and after
     * that only its data is replaced.
     */
    private val homeAdapter: MemberAdapter by lazy {
        MemberAdapter()
    }

    private val awayAdapter: MemberAdapter by lazy {
        MemberAdapter()
    }

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        requireView().findViewById<ImageView>(R.id.homeLogo).load(imgHome)
        requireView().findViewById<ImageView>(R.id.awayLogo).load(imgAway)
        // toString on a null name produces the text "null" rather than an empty view.
        requireView().findViewById<TextView>(R.id.tvHome).text = homeName.toString()
        requireView().findViewById<TextView>(R.id.tvAway).text = awayName.toString()
        viewModel.homePlayers.observe(this) {
            // Rows sort by ascending start, then by descending duration. If start converts to 0
            // and 1, every 0 player comes first. Within a group, a player with duration 30
            // precedes one with 20.
            homeAdapter.data = it?.sortedWith(
                compareBy<BasketballPlayer> {
                    it.start.toInt()
                }.thenByDescending {
                    it.duration.toInt()
                }
            )
            // Leaders start at 0 and only a strictly greater value replaces them. Ties keep the
            // first player in the list as received, not in the sorted order. If nobody exceeds 0,
            // the name stays empty and the value shows 0.
            var maxGoal = 0
            var nameGoal = ""

            var maxBackboard = 0
            var nameBackboard = ""

            var maxAssist = 0
            var nameAssist = ""

            it?.forEach { item ->
                val itemGoal = item.goal.toInt()
                val itemBackboard = item.backboard.toInt()
                val itemAssist = item.assist.toInt()
                if (itemGoal > maxGoal) {
                    maxGoal = itemGoal
                    // The name must be non-null for any player who sets a new maximum, or !!
                    // throws.
                    nameGoal = item.name!!
                }

                if (itemBackboard > maxBackboard) {
                    maxBackboard = itemBackboard
                    nameBackboard = item.name!!
                }

                if (itemAssist > maxAssist) {
                    maxAssist = itemAssist
                    nameAssist = item.name!!
                }
            }

            requireView().findViewById<TextView>(R.id.tvHomeMGN).text = nameGoal
            requireView().findViewById<TextView>(R.id.tvHomeMG).text = maxGoal.toString()
            requireView().findViewById<TextView>(R.id.tvHomeBName).text = nameBackboard
            requireView().findViewById<TextView>(R.id.tvHomeB).text = maxBackboard.toString()
            requireView().findViewById<TextView>(R.id.tvHomeAssistName).text = nameAssist
            requireView().findViewById<TextView>(R.id.tvHomeAssist).text = maxAssist.toString()
        }
        // The away side uses the same sorting and leader logic as the home side, written to the
        // away views.
        viewModel.awayPlayers.observe(this) {
            awayAdapter.data = it?.sortedWith(
                compareBy<BasketballPlayer> {
                    it.start.toInt()
                }.thenByDescending {
                    it.duration.toInt()
                }
            )

            var maxGoal = 0
            var nameGoal = ""

            var maxBackboard = 0
            var nameBackboard = ""

            var maxAssist = 0
            var nameAssist = ""

            it?.forEach { item ->
                val itemGoal = item.goal.toInt()
                val itemBackboard = item.backboard.toInt()
                val itemAssist = item.assist.toInt()
                if (itemGoal > maxGoal) {
                    maxGoal = itemGoal
                    nameGoal = item.name!!
                }

                if (itemBackboard > maxBackboard) {
                    maxBackboard = itemBackboard
                    nameBackboard = item.name!!
                }

                if (itemAssist > maxAssist) {
                    maxAssist = itemAssist
                    nameAssist = item.name!!
                }
            }

            requireView().findViewById<TextView>(R.id.tvAwayMGN).text = nameGoal
            requireView().findViewById<TextView>(R.id.tvAwayMG).text = maxGoal.toString()
            requireView().findViewById<TextView>(R.id.tvAwayBlack).text = maxBackboard.toString()
            requireView().findViewById<TextView>(R.id.tvAwayBlackName).text = nameBackboard
            requireView().findViewById<TextView>(R.id.tvAwayAssistName).text = nameAssist
            requireView().findViewById<TextView>(R.id.tvAwayAssist).text = maxAssist.toString()
        }
        // Adapters are attached after the observers are set. getPlayers runs last, with the
        // possibly null type and id taken from the activity.
        requireView().findViewById<RecyclerView>(R.id.rvHome).adapter = homeAdapter
        requireView().findViewById<RecyclerView>(R.id.rvAway).adapter = awayAdapter

        viewModel.getPlayers(matchType, matchId)
    }
}
