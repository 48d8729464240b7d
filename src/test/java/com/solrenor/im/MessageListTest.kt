/*
 * Drives the message list from its empty state to batch editing by opening LiveMessageFragment
 * inside FragmentContainerActivity and then acting on it as a user would. The steps share one
 * conversation list held in IMApp, so their order matters: the pin, mute and delete loop removes
 * one of the two conversations, and Home's mark-read then works on the one that is left.
 */
package com.solrenor.im

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.R
import com.solrenor.im.chat.ChatActivity
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.solrenor.lib.event.*
import com.google.android.material.tabs.TabLayout
import com.velvera.base.activity.FragmentContainerActivity
import com.velvera.live.main.HomeActivity
import com.velvera.live.main.chat.LiveMessageFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MessageListTest : ImScreens() {

    @Test
    fun messageList() {
        // Notifications are turned off first so that the row asking for them appears in the list.
        shadowOf(FUIKit.getApplicationContext().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val activity = start(FragmentContainerActivity::class.java, Intent().putExtra("fragment", LiveMessageFragment::class.java.name))
        fun view(id: Int) = activity.findViewById<View>(id)
        val list = view(R.id.recycler_view) as RecyclerView
        // nothing yet: the recommended anchors and the row asking for notifications
        assertEquals(View.VISIBLE, view(R.id.lvAnchor).visibility)
        until { (view(R.id.listAnchor) as RecyclerView).adapter!!.itemCount > 0 }
        settle()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.lvNotify).visibility)
        list.findViewById<View>(R.id.btnClose).performClick()
        settle()
        assertEquals(View.GONE, list.findViewById<View>(R.id.lvNotify).visibility)

        val c = user("carol")
        for ((uid, text) in listOf(b to "hi", c to "yo")) call(uid, "FIM.sendMessage", "chatkey" to FUIKit.createChatKey(uid, a), "msgtype" to 1, "content" to text)
        // Three rows for two conversations: one row sits ahead of the conversations, which is why
        // the first conversation is read at adapter position 1 below.
        until { IMApp.unreadCount.value == 2 && list.adapter!!.itemCount == 3 }
        settle()
        assertEquals(View.GONE, view(R.id.lvAnchor).visibility)
        // next unread: the rows in turn, then round again
        for (next in listOf(1, 0)) {
            view(R.id.tvNextUnread).performClick()
            assertEquals(next, MessagePointEvent.point)
        }

        fun first() = list.findViewHolderForAdapterPosition(1)!!.itemView
        (first().findViewById<View>(R.id.tvName).parent.parent as View).performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The first conversation in IMApp is expected to be the row at position 1, so its id must
        // be the chat key the tap passed on.
        val key = IMApp.conversation.value!!.first().id
        assertEquals(key, chat.getLongExtra("chatKey", 0))

        // the first row's swipe menu: pin, mute, delete
        val im = FIMManager.getInstance()
        // Each pass taps one child of the row's swipe menu and waits for its own check; the delete
        // check expects the two conversations to drop to one.
        for ((item, done) in listOf<Pair<Int, () -> Boolean>>(0 to { im.isChatTopConversation(key) }, 1 to { im.isMuteConversation(key) },
                2 to { IMApp.conversation.value!!.size == 1 })) {
            settle()
            first().findViewById<ViewGroup>(R.id.swipe_right).getChildAt(item).performClick()
            until(done)
        }

        // batch edit from Home's edit bar: select all, mark read; done leaves it
        val home = start(HomeActivity::class.java)
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        until { tabs.tabCount > 2 }
        tabs.getTabAt(2)!!.select()
        until { home.findViewById<View>(R.id.tvEditMessage) != null }
        home.findViewById<View>(R.id.tvEditMessage).performClick()
        home.findViewById<View>(R.id.cbSelectAll).performClick()
        home.findViewById<View>(R.id.tvAllRead).performClick()
        // The server check passes once some conversation reports zero unread; after the delete
        // above only one conversation is left, so it must be that one.
        until { IMApp.unreadCount.value == 0 && call(a, "FIM.getConversations").toString().contains("\"unreadCount\":0") }
        // A second tap on the edit button ends edit mode, which brings the tab bar back.
        home.findViewById<View>(R.id.tvEditMessage).performClick()
        assertEquals(View.VISIBLE, tabs.visibility)
    }
}
