/*
 * Exercises VideoPlayer, a GSY-based player view, inside a bare Activity under the plain Android
 * Application. setUp builds a fresh Activity and player for each test. play() sets the URL, starts
 * playback and drains the main looper, so tests can assert the playing state right away. The tests
 * cover the big pause/play button and the 10 s skips, the fullscreen icon and lock, the error view
 * and retry, the line picker and picture-in-picture, the danmu keyboard and the QR panel size.
 * Icons are compared by the resource id each drawable was created from.
 */
package com.velvera.player

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer.CURRENT_STATE_PAUSE
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer.CURRENT_STATE_PLAYING
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoPlayerTest {
    private val url = "http://127.0.0.1/live/1.m3u8"
    private lateinit var activity: Activity
    private lateinit var player: VideoPlayer

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        player = VideoPlayer(activity)
        activity.setContentView(player)
    }

    private fun play() {
        player.setUp(url, false, "")
        player.startPlayLogic()
        // Idling runs what startPlayLogic posted to the main thread, so the caller sees
        // CURRENT_STATE_PLAYING without waiting.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Robolectric's shadow records the resource id a drawable was loaded from, so icon checks
     * compare mipmap ids rather than pixels.
     */
    private fun ImageView.res() = shadowOf(drawable).createdFromResId

    private fun <T : View> view(id: Int) = player.findViewById<T>(id)

    @Test
    fun playsUrl_bigButtonPausesAndResumes_skipsTenSeconds() {
        play()
        assertEquals(CURRENT_STATE_PLAYING, player.currentState)
        assertEquals(url, GSYVideoManager.instance().url)
        val big = view<ImageView>(R.id.pausePlayBig)
        assertEquals(R.mipmap.ic_player_pause_big, big.res())
        big.performClick()
        assertEquals(CURRENT_STATE_PAUSE, player.currentState)
        assertEquals(R.mipmap.ic_player_play_big, big.res())
        big.performClick()
        assertEquals(CURRENT_STATE_PLAYING, player.currentState)

        // Lets 25 s of looper time pass while playing. The check below expects the position to be
        // at least 25 000 ms, so the reported position must follow this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25))
        // Pauses before the position is read, so the exact sums asserted after the skips start
        // from a stopped position.
        big.performClick()
        val position = GSYVideoManager.instance().currentPosition
        assertTrue(position >= 25_000L)
        view<View>(R.id.forward10s).performClick()
        assertEquals(position + 10_000L, GSYVideoManager.instance().currentPosition)
        // Starting from the position plus 10 000 ms, four 10 s steps back must reach 0, so a skip
        // below zero stops at 0. For example, 35 000 goes to 25 000, then 15 000, then 5 000, then
        // 0. The check holds only if the paused position was at most 30 000 ms.
        repeat(4) { view<View>(R.id.back10s).performClick() }
        assertEquals(0L, GSYVideoManager.instance().currentPosition)
    }

    @Test
    fun fullscreenSwapsIconAndOffersLock() {
        val fullscreen = view<ImageView>(R.id.fullscreen)
        assertEquals(R.mipmap.ic_player_fullscreen, fullscreen.res())
        player.setIfCurrentIsFullscreen(true)
        assertEquals(R.mipmap.ic_player_small, fullscreen.res())
        // The lock button is looked up by its name "lock_screen" across the whole activity, not
        // inside the player through view(), and its id is resolved at run time by getIdentifier.
        val lock = activity.findViewById<View>(activity.resources.getIdentifier("lock_screen", "id", activity.packageName))
        assertEquals(View.VISIBLE, lock.visibility)
        lock.performClick()
        assertTrue(player.isLock())
        // Leaving fullscreen must clear the lock as well as restore the fullscreen icon.
        player.setIfCurrentIsFullscreen(false)
        assertFalse(player.isLock())
        assertEquals(R.mipmap.ic_player_fullscreen, fullscreen.res())
    }

    @Test
    fun errorShowsErrorViewAndRetryPlaysAgain() {
        play()
        player.onError(1, 0)
        assertEquals(View.VISIBLE, view<View>(R.id.errorView).visibility)
        assertEquals(View.INVISIBLE, view<View>(R.id.backForward).visibility)
        assertNull(view<ImageView>(R.id.pausePlayBig).drawable)

        player.hideError()
        player.startPlayLogic()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, view<View>(R.id.errorView).visibility)
        assertEquals(CURRENT_STATE_PLAYING, player.currentState)

        // With showErrorView turned off, the same onError call leaves the error view GONE, so this
        // flag decides whether an error shows that view.
        player.showErrorView = false
        player.onError(1, 0)
        assertEquals(View.GONE, view<View>(R.id.errorView).visibility)
    }

    @Test
    fun linePickerAndCastHideInPictureInPicture() {
        var picked = false
        // The test replaces the listener, so it only proves that changeRouter takes clicks, not
        // what the player itself does on a click.
        player.changeRouter.setOnClickListener { picked = true }
        player.changeRouter.performClick()
        assertTrue(picked)

        play()
        player.setPictureInPicture(true)
        player.hideController()
        // In picture-in-picture, hideController must leave all six of these controls INVISIBLE.
        listOf(R.id.routerView, R.id.danmuSwitch, R.id.ivRemotePlay, R.id.pictureInPicture, R.id.fullscreen, R.id.start)
            .forEach { assertEquals(View.INVISIBLE, view<View>(it).visibility) }
        // Restarting playback while in picture-in-picture must not bring the start button back.
        player.startPlayLogic()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.INVISIBLE, view<View>(R.id.start).visibility)

        player.setPictureInPicture(false)
        // After picture-in-picture is turned off, showController must show the line picker and the
        // start button again.
        player.showController()
        assertEquals(View.VISIBLE, view<View>(R.id.routerView).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.start).visibility)
    }

    @Test
    fun tapToClearControlsHidesDanmuKeyboard() {
        play()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        player.editDanmu.requestFocus()
        // Opening the keyboard through the system service lets Robolectric's InputMethodManager
        // shadow record it as visible.
        imm.showSoftInput(player.editDanmu, 0)
        assertTrue(shadowOf(imm).isSoftInputVisible)

        // A single tap at (10, 10) on the player. Afterwards the test expects the danmu keyboard
        // to be hidden and the progress bar INVISIBLE.
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertFalse(shadowOf(imm).isSoftInputVisible)
        assertEquals(View.INVISIBLE, view<View>(R.id.progress).visibility)
    }

    @Test
    fun qrPanelFollowsPlayerSize() {
        // At a 640x360 layout, the QR image must be 90x90 (a quarter of the 360 px height) and the
        // QR panel must be as wide as the player.
        player.layout(0, 0, 640, 360)
        assertEquals(90, player.ivQRCode.layoutParams.width)
        assertEquals(90, player.ivQRCode.layoutParams.height)
        assertEquals(640, player.qrCodeView.layoutParams.width)
    }
}
