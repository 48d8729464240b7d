/*
 * Unit-tests custom widgets inside a bare Robolectric Activity whose main looper is paused. Time
 * therefore advances only through looper.idle or idleFor, which makes countdowns and repeating
 * posts checkable second by second. RouterLayout is checked for labels and listener callbacks,
 * AdLayout for its countdown, ShakeImageView for rescheduling tied to visibility, and FadeInView
 * for posting a FadeInMessageEvent on the default EventBus.
 */
package com.velvera.live.widget

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.lib.entity.Message
import com.velvera.live.R
import com.velvera.live.event.FadeInMessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WidgetsTest {

    /**
     * JUnit creates a new test instance per test, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Exact 480x800 specs give child RecyclerViews a real size, so they create view holders that
     * the tests can look up.
     */
    private fun View.show() {
        activity.setContentView(this)
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
    }

    @Test
    fun routerLayoutReportsTheChosenLineAndCancel() {
        val router = RouterLayout(activity)
        val events = mutableListOf<String>()
        router.routerRateListener = object : RouterLayout.RouterRateListener {
            override fun onCancel() { events += "cancel" }
            override fun onRouter(idx: Int) { events += "line $idx" }
            override fun onMovieRate(idx: Int, icon: Int) {}
        }
        // With three lines, each label is the router string plus a 1-based number, so position 1
        // shows "2" but reports index 1.
        router.setRouter(3)
        router.show()
        val rows = router.findViewById<RecyclerView>(R.id.rvRouter)
        val second = rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvRouter)
        assertEquals(activity.getString(R.string.router) + 2, second.text.toString())

        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        router.findViewById<View>(R.id.imgClose).performClick()
        // The listener receives the row choice before the cancel, in click order.
        assertEquals(listOf("line 1", "cancel"), events)
        assertEquals(1, (rows.adapter as RouterLayout.RouterAdapter).selectedIndex)
    }

    @Test
    fun adLayoutCountsDownShowsTheBadgeLateAndCloses() {
        val ad = AdLayout(activity)
        ad.show()
        val time = ad.findViewById<TextView>(R.id.tvTime)
        val badge = ad.findViewById<View>(R.id.cvTime)
        // With arguments 3 and 2, the label reads 3秒 while the badge is hidden, the badge appears
        // from 2秒, and the whole layout hides when the count reaches zero.
        ad.setTime(3, 2)
        // Running the posted tasks without advancing the clock applies the first tick.
        looper.idle()
        assertEquals("3秒", time.text.toString())
        assertEquals(View.GONE, badge.visibility)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("2秒", time.text.toString())
        assertEquals(View.VISIBLE, badge.visibility)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("1秒", time.text.toString())
        assertEquals(View.VISIBLE, ad.visibility)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, ad.visibility)
    }

    @Test
    fun shakeImageViewShakesAgainEveryFiveSecondsOnlyWhileShown() {
        val image = ShakeImageView(activity)
        image.show()
        // The clock is captured before the view becomes visible, because the shake schedule is
        // measured from this moment.
        val shown = SystemClock.uptimeMillis()
        image.visibility = View.VISIBLE
        looper.idleFor(Duration.ofSeconds(1))
        // After becoming visible, the next shake is scheduled exactly 5000 ms after that moment.
        assertEquals(shown + 5000, looper.nextScheduledTaskTime.toMillis())
        looper.idleFor(Duration.ofSeconds(4))
        // Once the first repeat has run, the next one lies at least 10000 ms after the moment the
        // view was shown.
        assertTrue(looper.nextScheduledTaskTime.toMillis() >= shown + 10000)

        image.visibility = View.GONE
        looper.idleFor(Duration.ofSeconds(1))
        // A zero next-task time means nothing is queued, so hiding the view stops the repeating
        // shake.
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }

    class Events {
        val received = mutableListOf<FadeInMessageEvent>()

        @Subscribe
        fun on(event: FadeInMessageEvent) {
            received += event
        }
    }

    @Test
    fun fadeInViewShowsTheSenderAndPostsItsMessageWhenLookIsTapped() {
        val view = FadeInView(activity)
        val message = Message().apply { nickname = "Lina" }
        view.updateMessage(message)
        assertEquals("Lina", view.findViewById<TextView>(R.id.tvName).text.toString())

        val events = Events()
        EventBus.getDefault().register(events)
        try {
            view.findViewById<View>(R.id.tvLook).performClick()
        } finally {
            EventBus.getDefault().unregister(events)
        }
        // Exactly one event is posted, and it carries the message given to updateMessage.
        assertEquals(listOf(message), events.received.map { it.message })
    }
}
