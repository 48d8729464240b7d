/*
 * Keeps the service's device list in step with connectivity changes.
 */
package com.velvera.live.remoteplay

import android.net.ConnectivityManager
import android.net.Network

/**
 * Desc：网络发生变化
 * 无网时清空，
 * 无网->有网，且处于浏览时，重新加载
 */
class ScreenPlayNetworkCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        // A null browsing value counts as not browsing, so no new search starts.
        if (ScreenPlayService.browsing.value == true) ScreenPlayService.startBrowse()
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        ScreenPlayService.devices.value = emptyList()
    }
}
