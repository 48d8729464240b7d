/*
 * Waits for the given timeout with one-second ticks that do nothing, then acts once when it
 * finishes. With no new channel it shows an UpdateDialog over the room activity using the jump URL
 * and info. Otherwise it saves the new channel through FUIKit.
 */
package com.velvera.live.room

import android.os.CountDownTimer
import android.text.TextUtils
import com.solrenor.lib.FUIKit
import com.velvera.live.R
import com.velvera.live.common.UpdateDialog

/**
 * Desc：token=914918919
 */
const val TIMER_TOKEN: Int = 914918919

/**
 * Nothing happens until start() is called on this timer.
 */
@Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
class RoomActivityTimer(
    private val newChannel: String?,
    private val roomActivity: RoomActivity,
    private val jumpUrl: String?,
    private val jumpInfo: String?,
    timeout: Long
) : CountDownTimer(timeout, 1000) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        // TextUtils.isEmpty treats null and "" alike, so either one leads to the dialog.
        if (TextUtils.isEmpty(newChannel)) {
            UpdateDialog.show(
                roomActivity,
                jumpUrl,
                jumpInfo ?: "",
                roomActivity.getString(R.string.tip),
                true,
                ""
            )
        } else {
            FUIKit.saveChannel(newChannel)
        }
    }
}
