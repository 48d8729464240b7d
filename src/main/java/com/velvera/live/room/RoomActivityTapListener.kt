/*
 * Sends every click on an attached view to RoomActivity.onActivityTap, along with the activity
 * held by this listener.
 */
package com.velvera.live.room

import android.view.View

/**
 * Desc：token=282091331
 */
const val ACTIVITY_TOKEN: Int = 282091331

class RoomActivityTapListener(private val activity: RoomActivity) : View.OnClickListener {
    override fun onClick(v: View) = RoomActivity.onActivityTap(activity, v)
}
