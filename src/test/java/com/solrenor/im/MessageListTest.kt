package com.solrenor.im

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.R
import com.solrenor.im.chat.ChatActivity
import com.solrenor.im.conversion.MessageFragment
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.solrenor.lib.event.MessagePointEvent
import com.solrenor.lib.event.MessageReadAll
import com.solrenor.lib.event.MessageSelectAll
import com.velvera.base.activity.FragmentContainerActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class MessageListTest : ImScreens() {

    @Test
    fun messageList() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, Intent()
            .putExtra("fragment", MessageFragment::class.java.name)).setup().get()
        val list = activity.findViewById<View>(R.id.recycler_view) as RecyclerView
        fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // nothing yet: the recommended anchors and the row asking for notifications
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lvAnchor).visibility)
        until { (activity.findViewById<View>(R.id.listAnchor) as RecyclerView).adapter!!.itemCount > 0 }
        settle()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.lvNotify).visibility)
        list.findViewById<View>(R.id.btnClose).performClick()
        settle()
        assertEquals(View.GONE, list.findViewById<View>(R.id.lvNotify).visibility)

        val c = user("carol")
        call(b, "FIM.sendMessage", "chatkey" to FUIKit.createChatKey(b, a), "msgtype" to 1, "content" to "hi")
        call(c, "FIM.sendMessage", "chatkey" to FUIKit.createChatKey(c, a), "msgtype" to 1, "content" to "yo")
        until { IMApp.unreadCount.value == 2 && list.adapter!!.itemCount == 3 }
        settle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lvAnchor).visibility)
        // next unread: the rows in turn, then round again
        EventBus.getDefault().post(MessagePointEvent())
        assertEquals(1, MessagePointEvent.point)
        EventBus.getDefault().post(MessagePointEvent())
        assertEquals(0, MessagePointEvent.point)

        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tvName).let { (it.parent.parent as View).performClick() }
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        val key = IMApp.conversation.value!!.first().id
        assertEquals(key, chat.getLongExtra("chatKey", 0))

        // swipe menu of the first row: pin, mute, delete
        fun menu(i: Int) = settle().let { list.findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<ViewGroup>(R.id.swipe_right).getChildAt(i).performClick() }
        menu(0)
        until { FIMManager.getInstance().isChatTopConversation(key) }
        menu(1)
        until { FIMManager.getInstance().isMuteConversation(key) }
        menu(2)
        until { IMApp.conversation.value!!.size == 1 }

        // batch edit: select all, mark read
        val fragment = activity.supportFragmentManager.fragments[0] as MessageFragment
        fragment.onMessageEdit()
        EventBus.getDefault().post(MessageSelectAll.getInstance(true))
        EventBus.getDefault().post(MessageReadAll.getInstance())
        until { IMApp.unreadCount.value == 0 && call(a, "FIM.getConversations").toString().contains("\"unreadCount\":0") }
    }
}
