package com.velvera.live.remoteplay

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import androidx.lifecycle.MutableLiveData
import com.chat.cling.ClingManager
import com.chat.cling.bean.DeviceInfo
import com.chat.cling.listener.DeviceListChangedListener
import com.velvera.base.util.App

/**
 * DLNA casting: a search runs for SEARCH_TIME ms (or until stopped) and publishes the renderers it
 * finds in [devices]. A network watcher clears them when the network goes and searches again when
 * it comes back during a search.
 */
object ScreenPlayService {
    private const val SEARCH_TIME = 10_000L

    val devices = MutableLiveData<List<DeviceInfo>>()
    val browsing = MutableLiveData<Boolean>()

    private val handler = RemotePlayServiceHandler()
    private val stopTask = Runnable { stopBrowse() }

    private val deviceListener = DeviceListChangedListener { list ->
        handler.post { devices.value = list }
    }

    init {
        (App.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .registerNetworkCallback(NetworkRequest.Builder().build(), ScreenPlayNetworkCallback(), RemotePlayServiceHandler())
    }

    fun startBrowse() {
        handler.removeCallbacks(stopTask)
        browsing.value = true
        ClingManager.getInstance().searchDevices(deviceListener)
        handler.postDelayed(stopTask, SEARCH_TIME)
    }

    fun stopBrowse() {
        handler.removeCallbacks(stopTask)
        ClingManager.getInstance().stopSearch()
        browsing.value = false
    }

    fun startPlay(info: DeviceInfo, url: String?) {
        ClingManager.getInstance().playNew(info, url)
    }
}
