/*
 * Checks VideoFloat, a mini player view, inside a bare Activity under the plain Android
 * Application. A click on its start button plays the given URL through GSYVideoManager. A sideways
 * touch drag must open no dialog. A second click on the same button pauses playback.
 */
package com.velvera.player

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer.CURRENT_STATE_PAUSE
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer.CURRENT_STATE_PLAYING
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoFloatTest {

    @Test
    fun miniPlayerPlaysAndPausesFromItsButton_dragShowsNoDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val float = VideoFloat(activity)
        activity.setContentView(float)
        // Gives the view a 480x270 size, so the touch points below (x 10 to 400, y 100) fall
        // inside its bounds.
        float.layout(0, 0, 480, 270)
        float.setUp("http://127.0.0.1/live/2.m3u8", false, "")
        float.startButton.performClick()
        // Runs the main-thread work that the click posted, so the player has reached its playing
        // state before the state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CURRENT_STATE_PLAYING, float.currentState)
        assertEquals("http://127.0.0.1/live/2.m3u8", GSYVideoManager.instance().url)

        // The drag runs 390 px to the right at a fixed height of 100. The check after the MOVE
        // expects that this movement opened no dialog.
        float.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 100f, 0))
        float.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 400f, 100f, 0))
        assertNull(ShadowDialog.getLatestDialog())
        // The UP ends the gesture before the button is clicked again.
        float.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400f, 100f, 0))

        float.startButton.performClick()
        assertEquals(CURRENT_STATE_PAUSE, float.currentState)
    }
}
