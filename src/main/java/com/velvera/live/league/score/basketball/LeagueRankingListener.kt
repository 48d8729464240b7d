/*
 * Puts each ranking response into the view model's ranking LiveData, then asks the view model to
 * load the teams named by its rows. A failed request changes nothing.
 */
package com.velvera.live.league.score.basketball

import com.velvera.base.net.RequestListener
import com.velvera.live.entity.BasketballScoreRanking

class LeagueRankingListener(private val viewModel: ScoreRankingViewModel) :
    RequestListener<List<Any>>(viewModel) {

    override fun onSuccess(list: List<Any>?) {
        viewModel.ranking.value = list
        list?.apply {
            // Comma-separated ids of the ranked teams, skipping rows without an id
            val ids: String =
                map<Any, String?> { (it as? BasketballScoreRanking.Row)?.teamId }
                    .filter { it != null && it.isNotEmpty() }
                    .joinToString(
                        separator = ","
                    )
            // Rows with team ids "12", null and "7" give "12,7". Elements that are not Row are
            // skipped the same way.
            viewModel.getTeamById(ids)
        }
    }

    override fun onFail(e: Throwable?) {

    }


}
