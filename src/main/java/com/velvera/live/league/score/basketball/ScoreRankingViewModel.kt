/*
 * Loads a basketball league table and team details through Model into two LiveData fields.
 * getRanking widens the table reply to List<Any> before handing it to LeagueRankingListener.
 * getTeamById sets teams on success and leaves it unchanged on failure.
 */
package com.velvera.live.league.score.basketball

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.api.getBasketballRanking
import com.velvera.live.api.getTeams
import com.velvera.live.entity.TeamInfo

/** A basketball league table and the teams it names. */
class ScoreRankingViewModel : BaseViewModel<Model>() {

    /**
     * Each element is one row of the table; observers cast the rows to their type.
     */
    val ranking = MutableLiveData<List<Any>?>()

    val teams = MutableLiveData<List<TeamInfo>?>()

    override fun createModel() = Model

    fun getRanking(competitionId: String?) {
        model.getBasketballRanking(competitionId).map<List<Any>> { it }.subscribe(LeagueRankingListener(this))
    }

    /** ids: comma-separated team ids. */
    fun getTeamById(ids: String) {
        // The first filter is passed as null, so only the ids choose which teams are returned.
        model.getTeams(null, ids).subscribe(object : RequestListener<List<TeamInfo>>(this) {
            override fun onSuccess(result: List<TeamInfo>?) {
                teams.value = result
            }

            override fun onFail(e: Throwable?) {
            }
        })
    }
}
