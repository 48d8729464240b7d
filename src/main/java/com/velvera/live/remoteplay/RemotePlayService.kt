/*
 * Runs Lelink device discovery for a limited time and publishes what it finds. startBrowse cancels
 * any pending stop, sets the listener, starts the SDK browse and schedules stopBrowse after
 * BROWSE_TIME, so calling it again restarts that window. Only successful browse callbacks replace
 * devices, and they do so through the handler rather than directly in the SDK callback.
 */
package com.velvera.live.remoteplay

import androidx.lifecycle.MutableLiveData
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.browse.api.IBrowseListener
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo

/**
 * Lelink casting: a browse runs for BROWSE_TIME ms (or until stopped) and publishes the receivers
 * it finds in [devices].
 */
object RemotePlayService {
    private const val BROWSE_TIME = 10_000L

    val devices = MutableLiveData<List<LelinkServiceInfo>>()
    val browsing = MutableLiveData<Boolean>()

    private val handler = RemotePlayServiceHandler()
    private val stopTask = Runnable { stopBrowse() }

    private val browseListener = IBrowseListener { resultCode, list ->
        if (resultCode == IBrowseListener.BROWSE_SUCCESS) {
            // Each success replaces the whole list rather than adding to it.
            handler.post { devices.value = list }
        }
    }

    fun startBrowse() {
        // Removing the pending stop first means a second start runs a full BROWSE_TIME from now.
        handler.removeCallbacks(stopTask)
        browsing.value = true
        LelinkSourceSDK.getInstance().setBrowseResultListener(browseListener)
        LelinkSourceSDK.getInstance().startBrowse()
        handler.postDelayed(stopTask, BROWSE_TIME)
    }

    fun stopBrowse() {
        // Also cancels the timer, so a manual stop is not followed by a second one later.
        handler.removeCallbacks(stopTask)
        LelinkSourceSDK.getInstance().stopBrowse()
        browsing.value = false
    }

    fun startPlay(info: LelinkServiceInfo, url: String?) {
        LelinkSourceSDK.getInstance().startPlayMedia(info, url)
    }
}
