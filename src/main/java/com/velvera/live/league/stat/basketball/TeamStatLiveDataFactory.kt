/*
 * Returns a new, empty MutableLiveData for a nullable list of TeamStat on every call.
 */
package com.velvera.live.league.stat.basketball

import androidx.lifecycle.MutableLiveData
import com.velvera.live.entity.TeamStat

internal object TeamStatLiveDataFactory : () -> MutableLiveData<List<TeamStat?>?> {
    override fun invoke(): MutableLiveData<List<TeamStat?>?> {
        return MutableLiveData()
    }
}
