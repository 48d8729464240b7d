package com.solrenor.im

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.solrenor.R
import com.solrenor.im.common.ScanQRCode
import com.solrenor.im.detail.ChatDetailActivity
import com.solrenor.im.detail.ComplainActivity
import com.solrenor.im.detail.ComplainSubmitActivity
import com.solrenor.im.friends.ApplicationActivity
import com.solrenor.im.friends.AuthScanLoginActivity
import com.solrenor.im.friends.ContactsActivity
import com.solrenor.im.friends.GoodFriendFragment
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.solrenor.lib.ui.list.ListItem
import com.velvera.base.activity.FragmentContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class FriendScreensTest : ImScreens() {

    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()) = Robolectric.buildActivity(cls, intent).setup().get()

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun pick(item: String) = ShadowAlertDialog.getLatestAlertDialog().let { d ->
        shadowOf(d).clickOnItem((0 until d.listView.count).first { d.listView.getItemAtPosition(it) == item })
    }

    private fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun friendsOf(vararg uids: Long) {
        uids.forEach { friends(it, a) }
        until { uids.all { FIMManager.getInstance().isFriend(it) } }
    }

    @Test
    fun complaintNamesTheUser() {
        val complain = start(ComplainActivity::class.java, Intent().putExtra("userId", b))
        complain.findViewById<View>(R.id.sq).performClick()
        val submit = start(ComplainSubmitActivity::class.java, shadowOf(complain).nextStartedActivity)
        submit.findViewById<EditText>(R.id.etContent).setText("spam")
        submit.findViewById<View>(R.id.btnSubmit).performClick()
        until { submit.isFinishing }
        assertTrue(backend.store.complaints.last().toString().contains("userid=$b"))
    }

    @Test
    fun chatDetails() {
        friendsOf(b)
        val key = FUIKit.createChatKey(b, a)
        call(b, "FIM.sendMessage", "chatkey" to key, "msgtype" to 1, "content" to "hi")
        until { IMApp.conversation.value!!.isNotEmpty() }
        val detail = start(ChatDetailActivity::class.java, Intent().putExtra("groupID", key).putExtra("uid", b))
        assertEquals("bob", detail.findViewById<TextView>(R.id.chat_group_nick).text)
        assertEquals(FUIKit.getString(R.string.onlineStatus), detail.titleBar.tvTitle.text)
        detail.findViewById<ListItem>(R.id.switchMessage).switchView.performClick()
        detail.findViewById<ListItem>(R.id.chatTop).switchView.performClick()
        until { FIMManager.getInstance().isMuteConversation(key) && FIMManager.getInstance().isChatTopConversation(key) }

        detail.titleBar.llMenu.getChildAt(0).performClick()
        pick(FUIKit.getString(R.string.im_join_black))
        until { ShadowToast.getTextOfLatestToast() == FUIKit.getString(R.string.joinBlack) }
        detail.titleBar.llMenu.getChildAt(0).performClick()
        pick(FUIKit.getString(R.string.im_leave_black))
        until { ShadowToast.getTextOfLatestToast() == FUIKit.getString(R.string.dissmissBlack) }
        detail.titleBar.llMenu.getChildAt(0).performClick()
        pick(FUIKit.getString(R.string.im_delete_friend))
        confirm()
        assertTrue(detail.isFinishing)
        until { !FIMManager.getInstance().isFriend(b) }
    }

    @Test
    fun friendsRequestsAndContacts() {
        val c = user("carol")
        friendsOf(b, c)
        val d = user("dave")
        call(d, "FIM.applyFriend", "fuid" to a, "reason" to "hey")
        until { IMApp.friendUnreadCount == 1 }

        val home = start(FragmentContainerActivity::class.java, Intent().putExtra("fragment", GoodFriendFragment::class.java.name))
        val list = home.findViewById<View>(R.id.recycler_view) as RecyclerView
        until { list.adapter!!.itemCount == 3 }
        settle()
        assertEquals("1", list.findViewById<TextView>(R.id.tvUnread).text)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.badge).visibility)
        assertEquals(listOf("B", "C"), (1..2).map { list.getChildAt(it).findViewById<TextView>(R.id.fistLetter).text.toString() })
        list.findViewById<View>(R.id.buttonApplication).performClick()
        assertEquals(ApplicationActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        val requests = start(ApplicationActivity::class.java)
        val rows = requests.findViewById<RecyclerView>(R.id.recycler_view)
        until { rows.adapter!!.itemCount == 1 }
        settle()
        rows.getChildAt(0).findViewById<View>(R.id.btnAction).performClick()
        until { FIMManager.getInstance().isFriend(d) }

        val contacts = start(ContactsActivity::class.java)
        val people = contacts.findViewById<RecyclerView>(R.id.recycler_view)
        until { people.adapter!!.itemCount == 3 }
        settle()
        people.getChildAt(0).findViewById<View>(R.id.btnAction).performClick()
        confirm()
        until { people.adapter!!.itemCount == 2 && !FIMManager.getInstance().isFriend(b) }
    }

    @Test
    fun pcLoginAuthorisedAfterScanUntilItExpires() {
        val home = start(Activity::class.java)
        ScanQRCode.getInstance().setActivity(home)
        ScanQRCode.getInstance().addListener()
        val key = call(a, "FIM.createPcKey").toString()
        ScanQRCode.getInstance().onActivityResult(1, Activity.RESULT_OK, Intent().putExtra(ScanQRCode.EXTRA_RESULT, key))
        val scanned = shadowOf(home).nextStartedActivity
        assertEquals(JsonParser.parseString(key).asJsonObject.get("pckey").asString, scanned.getStringExtra("pckey"))
        val auth = start(AuthScanLoginActivity::class.java, scanned)
        auth.findViewById<View>(R.id.tvLogin).performClick()
        until { auth.isFinishing }
        assertEquals(FUIKit.getString(R.string.allowPermission), ShadowToast.getTextOfLatestToast())

        val late = start(AuthScanLoginActivity::class.java, Intent(scanned).putExtra("expireTm", 1000))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, late.findViewById<View>(R.id.expiredTips).visibility)
        late.findViewById<View>(R.id.tvLogin).performClick()
        assertTrue(late.isFinishing)
        assertFalse(ShadowToast.shownToastCount() > 1)
    }
}
