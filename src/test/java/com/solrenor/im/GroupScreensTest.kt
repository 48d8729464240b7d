package com.solrenor.im

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.R
import com.solrenor.im.chat.ChatActivity
import com.solrenor.im.chat.InviteMembersActivity
import com.solrenor.im.chat.MembersCardActivity
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.velvera.base.activity.BaseTitleBarActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class GroupScreensTest : ImScreens() {

    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()) = Robolectric.buildActivity(cls, intent).setup().get()

    /** Taps the row of the list showing the name. */
    private fun tapRow(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.userName).text == name }.performClick()
    }

    private fun done(activity: BaseTitleBarActivity<*>) = activity.titleBar.llMenu.getChildAt(0).performClick()

    @Test
    fun groupCreatedMembersInvitedAndRemovedCardSent() {
        val c = user("carol")
        friends(b, a)
        friends(c, a)
        until { FIMManager.getInstance().isFriend(b) && FIMManager.getInstance().isFriend(c) }

        val create = start(InviteMembersActivity::class.java)
        tapRow(create, "bob")
        done(create)
        until { create.isFinishing }
        val chatIntent = shadowOf(create).nextStartedActivity
        val group = chatIntent.getLongExtra("chatKey", 0)
        assertEquals(0, call(b, "FIM.getGroupInfo", "groupid" to group).get("ret").asInt)

        // "@" in the group's chat picks a member to mention
        val chat = start(ChatActivity::class.java, chatIntent)
        val input = chat.findViewById<EditText>(R.id.chat_message_input)
        input.setText("hi ")
        input.setSelection(3)
        input.text.insert(3, "@")
        val members = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(members).clickOnItem((0 until members.listView.count).first { members.listView.getItemAtPosition(it) == "bob" })
        assertEquals("hi @bob ", input.text.toString())
        chat.findViewById<View>(R.id.send_btn).performClick()
        until { received(b).contains("\"msgtype\":16") }

        val remove = start(InviteMembersActivity::class.java, Intent().putExtra("groupID", group).putExtra("isAdd", false))
        tapRow(remove, "bob")
        done(remove)
        until { remove.isFinishing }
        assertEquals(2, call(b, "FIM.getGroupInfo", "groupid" to group).get("ret").asInt)

        // bob's group asks its owner to approve members that others invite
        val other = call(b, "FIM.createGroup", "uids" to "$a").getAsJsonObject("data").get("id").asLong
        until { FIMManager.getInstance().getGroupsInfo(other) != null }
        FIMManager.getInstance().getGroupsInfo(other)!!.add_limits = 1
        val ask = start(InviteMembersActivity::class.java, Intent().putExtra("groupID", other))
        tapRow(ask, "carol")
        done(ask)
        val reason = ShadowAlertDialog.getLatestAlertDialog()
        reason.findViewById<EditText>(R.id.etContent).setText("my friend")
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ask.isFinishing)
        until { received(b).contains("\"msgtype\":10001") && received(b).contains("my friend") }

        val card = start(MembersCardActivity::class.java, Intent().putExtra("conversationId", FUIKit.createChatKey(b, a)))
        tapRow(card, "carol")
        until { received(b).contains("\"msgtype\":7") }
        assertTrue(card.isFinishing)
    }
}
