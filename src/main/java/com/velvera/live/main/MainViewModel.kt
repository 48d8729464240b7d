/*
 * Runs a repeating heartbeat and polls the notice config on top of MessageViewModel.
 * heartBeat(delayed) waits the given number of minutes, works out a user type and id, and hands
 * them on the main thread to the two-argument heartBeat. That overload sends the request through
 * model and, on success or failure, calls heartBeat(3), so the next beat follows three minutes
 * later. getNoticeConfig pushes its result into isPreMaintain for observers.
 */
package com.velvera.live.main

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.live.entity.NoticeConfig
import com.velvera.live.entity.User
import com.velvera.live.main.mine.message.MessageViewModel
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MainViewModel: MessageViewModel() {

    val isPreMaintain by lazy { MutableLiveData<NoticeConfig>() }

    fun heartBeat(delayed: Long = 0){
        Observable.just("")
            .delay(delayed, TimeUnit.MINUTES)
            .map {
                 // A logged-in user gives (2, id, or 0 if id is null) and a guest gives (1,
                 // guestId); a guest without a guestId gives null.
                 if (User.isLogin()) Pair(2, User.id ?: 0L) else User.guestId?.let { Pair(1, it) }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe( object : Observer<Pair<Int, Long>?> {
                override fun onNext(t: Pair<Int, Long>?) {
                    if (t != null) {
                        heartBeat(t.first, "" + t.second)
                    } else {
                        // With no user to report, this beat is skipped and another is tried in
                        // three minutes.
                        heartBeat(3)
                    }
                }

                override fun onError(e: Throwable) {
                    // An error also schedules the next beat, so the loop keeps going.
                    heartBeat(3)
                }

                override fun onCompleted() {
                }
            })
    }

    /**
     * userType 1 sends userId through model.heartBeat; any other type calls heartLogCustomer, and
     * userId is unused there.
     */
    fun heartBeat(userType:Int, userId:String){
        if (userType == 1) {
            model.heartBeat(userType, userId).subscribe(object : RequestListener<Boolean>() {
                override fun onFail(e: Throwable) {
                    heartBeat(3)
                }

                override fun onSuccess(result: Boolean) {
                    heartBeat(3)
                }
            })
        } else {
            model.heartLogCustomer().subscribe(object :RequestListener<Boolean>() {
                override fun onFail(e: Throwable) {
                    heartBeat(3)
                }

                override fun onSuccess(result: Boolean) {
                    heartBeat(3)
                }
            })
        }
    }

    fun getNoticeConfig() {
        // When noticeConfig is null, no request is made and isPreMaintain keeps its old value; a
        // failure is ignored.
        model.noticeConfig?.subscribe(object : RequestListener<NoticeConfig>() {
            override fun onFail(e: Throwable) {
            }

            override fun onSuccess(result: NoticeConfig) {
                isPreMaintain.value = result
            }
        })
    }
}
