package com.velvera.live.widget

import android.widget.TextView
import com.solrenor.lib.entity.Message
import com.velvera.live.R
import com.velvera.live.event.FadeInMessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FadeInViewTest {
    private var looked: Message? = null

    @Subscribe
    fun onLook(e: FadeInMessageEvent) {
        looked = e.message
    }

    @Test
    fun lookPostsTheLatestMessage() {
        val view = FadeInView(RuntimeEnvironment.getApplication())
        val first = Message().apply { nickname = "Ann" }
        val latest = Message().apply { nickname = "Bo" }
        view.updateMessage(first)
        view.updateMessage(latest)
        assertEquals("Bo", view.findViewById<TextView>(R.id.tvName).text.toString())
        EventBus.getDefault().register(this)
        view.findViewById<TextView>(R.id.tvLook).performClick()
        EventBus.getDefault().unregister(this)
        assertSame(latest, looked)
    }
}
