/*
 * Loads the league library for an area through Model and publishes the reply in two LiveData
 * fields, countries and competitions. Both are set in the same success callback. A missing reply,
 * or a missing part of one, becomes an empty list, so observers get a list on success.
 */
package com.velvera.live.league.area

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.AreaCompetitions
import com.velvera.live.api.Model
import com.velvera.live.api.getAreaCompetition
import com.velvera.live.entity.Competition
import com.velvera.live.entity.Country

/** The league library by area: the area's countries, and the competitions of the area or a country. */
class AreaCompetitionViewModel : BaseViewModel<Model>() {

    val countries = MutableLiveData<List<Country>>()

    val competitions = MutableLiveData<List<Competition>>()

    override fun createModel() = Model

    fun getAreaCompetition(type: Int, areaId: String?, countryId: String?) {
        model.getAreaCompetition(type, areaId, countryId).subscribe(object : RequestListener<AreaCompetitions>(this) {
            override fun onSuccess(result: AreaCompetitions?) {
                countries.value = result?.countries ?: emptyList()
                competitions.value = result?.competitions ?: emptyList()
            }

            // On failure both fields keep whatever values they held before.
            override fun onFail(e: Throwable?) {
            }
        })
    }
}
