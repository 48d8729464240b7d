/*
 * Fetches the players of both teams in one request and splits the result into homePlayers and
 * awayPlayers. A failure leaves both unchanged, while a success with no result sets both to null.
 * The football TeamFragment uses this same view model for its line-ups.
 */
package com.velvera.live.match.team.basketball

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.MatchPlayers
import com.velvera.live.api.Model
import com.velvera.live.api.getPlayers
import com.velvera.live.entity.BasketballPlayer

/** The players of both teams of a match, with their lines. */
class TeamViewModel : BaseViewModel<Model>() {

    val homePlayers = MutableLiveData<List<BasketballPlayer>?>()

    val awayPlayers = MutableLiveData<List<BasketballPlayer>?>()

    override fun createModel() = Model

    fun getPlayers(matchType: Int?, matchId: String?) {
        model.getPlayers(matchType, matchId).subscribe(object : RequestListener<MatchPlayers>(this) {
            override fun onSuccess(result: MatchPlayers?) {
                homePlayers.value = result?.home
                awayPlayers.value = result?.away
            }

            override fun onFail(e: Throwable?) {
            }
        })
    }
}
