package com.velvera.live.main.schedule.all

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.entity.Match
import rx.Observable

/**
 * The matches of one schedule list: 5 important, 0 today's hot, 1 football and 2 basketball (not
 * finished), 3 finished (latest first). A competition filter narrows what is shown.
 */
class ScheduleViewModel(val type: Int) : BaseViewModel<Model>() {

    /** Null after a failed load. */
    val matches = MutableLiveData<List<Match>?>()

    private var loaded: List<Match>? = null

    /** Counts requests: a reply to an older one than the last is dropped. */
    private var version = 0

    /** Ids of the competitions to show; null shows every competition. */
    var competitions: List<String>? = null
        set(value) {
            field = value
            show()
        }

    override fun createModel() = Model

    fun getSchedule() {
        val asked = ++version
        val call: Observable<List<Match>> = when (type) {
            5 -> model.getHotMatch()
            0 -> model.getTodayHotMatch()
            3 -> model.getSchedule(0).map { list -> list.filter { it.finished() }.reversed() }
            else -> model.getSchedule(type).map { list -> list.filter { it.notFinished() } }
        }
        call.subscribe(object : RequestListener<List<Match>>(this) {
            override fun onSuccess(result: List<Match>?) {
                if (asked != version) return
                loaded = result
                show()
            }

            override fun onFail(e: Throwable?) {
                if (asked == version) matches.value = null
            }
        })
    }

    private fun show() {
        val ids = competitions
        matches.value = if (ids == null) loaded else loaded?.filter { it.competitionId in ids }
    }
}
