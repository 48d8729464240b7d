/*
 * Returns a new, empty MutableLiveData for a ranking list on every call.
 */
package com.velvera.live.league.score.football

import androidx.lifecycle.MutableLiveData

internal object RankingLiveDataFactory : () -> MutableLiveData<List<Any?>?> {
    override fun invoke(): MutableLiveData<List<Any?>?> {
        return MutableLiveData()
    }
}
