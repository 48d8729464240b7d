/*
 * Binds one ServerConfig to a click listener, which passes that config and the clicked view to
 * RoomActivity.onServerConfigClick.
 */
package com.velvera.live.room

import android.view.View
import com.velvera.live.entity.ServerConfig

/**
 * Desc：token=1196617674
 */
const val CONFIG_TOKEN: Int = 1196617674

class ServerConfigClickListener(private val config: ServerConfig) : View.OnClickListener {
    override fun onClick(view: View) = RoomActivity.onServerConfigClick(config, view)
}
