/*
 * Forwards each click, together with the activity captured at construction, to
 * RoomActivity.onRoomClick.
 */
package com.velvera.live.room

import android.view.View

/**
 * Desc：token=1665792747
 */
const val LISTENER_TOKEN: Int = 1665792747

class RoomActivityClickListener(private val activity: RoomActivity) : View.OnClickListener {
    override fun onClick(view: View) = RoomActivity.onRoomClick(activity, view)
}
