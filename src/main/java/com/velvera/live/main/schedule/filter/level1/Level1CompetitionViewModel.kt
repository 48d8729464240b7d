/*
 * Loads competitions for the filter's first page into a LiveData.
 */
package com.velvera.live.main.schedule.filter.level1

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.api.getCompetitions
import com.velvera.live.entity.Competition

/** The first-level competitions of a match type, for the match filter. */
class Level1CompetitionViewModel : BaseViewModel<Model>() {

    val competitions = MutableLiveData<List<Competition>>()

    override fun createModel() = Model

    fun getCompetition1(matchType: Int?) {
        // A null matchType is requested as type 1.
        model.getCompetitions(matchType ?: 1, 1).subscribe(object : RequestListener<List<Competition>>(this) {
            override fun onSuccess(result: List<Competition>?) {
                // A null reply posts an empty list, so observers always get a non-null value.
                competitions.value = result ?: emptyList()
            }

            // On failure nothing is posted, and observers keep their last value.
            override fun onFail(e: Throwable?) {
            }
        })
    }
}
