package com.velvera.live.main

/**
 * A Home tab page that reloads when the line (channel) changed: marked by setNeedUpdate, reloaded
 * by update when shown.
 */
interface ChannelFragment {
    fun setNeedUpdate(needUpdate: Boolean)

    fun update()
}
