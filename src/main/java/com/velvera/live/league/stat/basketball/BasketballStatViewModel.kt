/*
 * Loads one basketball league's rankings, teams and players, and publishes each to its own
 * LiveData for the team and player pages. getBasketballStat starts three independent requests: the
 * rankings by the default statistic, plus the team and player lists used to look up names and
 * logos. getTeamStat and getPlayerStat fetch the same stat endpoint again for one statistic and
 * update only their own side, so switching the statistic on one page leaves the other ranking as
 * it was. Every request reads competitionId when it is made, so it should be set before the first
 * call.
 */
package com.velvera.live.league.stat.basketball

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.api.getBasketballStat
import com.velvera.live.api.getLeaguePlayers
import com.velvera.live.api.getTeams
import com.velvera.live.entity.BasketballStat
import com.velvera.live.entity.Player
import com.velvera.live.entity.PlayerStat
import com.velvera.live.entity.TeamInfo

/** Team and player statistics of one basketball league, shared by its team and player pages. */
class BasketballStatViewModel : BaseViewModel<Model>() {

    var competitionId: String? = null

    /**
     * Receives the teamStats list of each ranking response; like the LiveData fields below, it is
     * written through value.
     */
    val teamStat = TeamStatLiveDataFactory()

    val teams = MutableLiveData<List<TeamInfo>?>()

    val playerStat = MutableLiveData<List<PlayerStat>?>()

    val players = MutableLiveData<List<Player>?>()

    override fun createModel() = Model

    /** Both rankings by the default statistic, with the league's teams and players. */
    fun getBasketballStat() {
        stat(null, team = true, player = true)
        model.getTeams(competitionId, null).subscribe(listener<List<TeamInfo>> { teams.value = it })
        model.getLeaguePlayers(competitionId).subscribe(listener<List<Player>> { players.value = it })
    }

    fun getTeamStat(type: String) = stat(type, team = true, player = false)

    fun getPlayerStat(type: String) = stat(type, team = false, player = true)

    /**
     * One ranking request: a null type asks for the default statistic. The team and player flags
     * choose which LiveData receive the response's lists, and a null response writes null to the
     * chosen ones.
     */
    private fun stat(type: String?, team: Boolean, player: Boolean) {
        model.getBasketballStat(competitionId, type).subscribe(listener<BasketballStat> {
            if (team) teamStat.value = it?.teamStats
            if (player) playerStat.value = it?.playerStats
        })
    }

    /**
     * Adapts a callback to a RequestListener tied to this view model. Failures are ignored, so
     * each LiveData keeps its last value.
     */
    private fun <T> listener(onResult: (T?) -> Unit) = object : RequestListener<T>(this) {
        override fun onSuccess(result: T?) = onResult(result)

        override fun onFail(e: Throwable?) {
        }
    }
}
