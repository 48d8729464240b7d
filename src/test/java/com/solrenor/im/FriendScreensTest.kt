/*
 * Robolectric tests of the friend, group, complaint and PC-login screens for A, while other users
 * act through server calls. The tests start activities directly, find rows by the name they show,
 * and follow navigation by reading the intent an activity would start and starting it themselves.
 * Results are checked on the server through call and received, or in FIMManager's local state.
 * Both update in the background, so every check waits with until.
 */
package com.solrenor.im

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.solrenor.R
import com.solrenor.im.chat.*
import com.solrenor.im.common.ScanQRCode
import com.solrenor.im.detail.*
import com.solrenor.im.friends.*
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.solrenor.lib.ui.list.ListItem
import com.velvera.base.activity.BaseTitleBarActivity
import com.velvera.base.activity.FragmentContainerActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class FriendScreensTest : ImScreens() {

    private fun im() = FIMManager.getInstance()

    /**
     * Makes each uid A's friend on the server, then waits until FIMManager knows every friendship
     * locally, so the screens started next can list them.
     */
    private fun friendsOf(vararg uids: Long) {
        uids.forEach { friends(it, a) }
        until { uids.all { im().isFriend(it) } }
    }

    /** The list's row showing the name. */
    private fun row(list: RecyclerView, name: String): View {
        settle()
        // settle lets the list lay out first. single fails unless exactly one laid-out row shows
        // the name, so rows that were never laid out are not found.
        return (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.userName).text == name }
    }

    private fun tapRow(activity: Activity, name: String) = row(activity.findViewById(R.id.recyclerView), name).performClick()

    /**
     * Taps the first view in the title bar's menu, which these screens use as their confirming
     * action.
     */
    private fun menu(activity: BaseTitleBarActivity<*>) = activity.titleBar.llMenu.getChildAt(0).performClick()

    @Test
    fun groupCreatedMembersInvitedAndRemovedCardSent() {
        val c = user("carol")
        friendsOf(b, c)
        // With no extras the screen creates a group. When it finishes, it starts the group's chat,
        // whose chatKey extra is read as the group id.
        val create = start(InviteMembersActivity::class.java)
        tapRow(create, "bob")
        menu(create)
        until { create.isFinishing }
        val chatIntent = shadowOf(create).nextStartedActivity
        val group = chatIntent.getLongExtra("chatKey", 0)
        // Reading the group as B gives ret 0 here, against 2 once B has been removed below.
        assertEquals(0, call(b, "FIM.getGroupInfo", "groupid" to group).get("ret").asInt)

        // "@" in the group's chat picks the member to mention
        val input = start(ChatActivity::class.java, chatIntent).findViewById<EditText>(R.id.chat_message_input)
        input.setText("hi ")
        input.setSelection(3)
        input.text.insert(3, "@")
        // Inserting "@" after "hi " opens a member list. Picking bob turns the text into "hi @bob
        // ", and the send arrives as msgtype 16.
        pick("bob")
        assertEquals("hi @bob ", input.text.toString())
        (input.rootView.findViewById<View>(R.id.send_btn)).performClick()
        until { received(b).contains("\"msgtype\":16") }

        // isAdd false turns the same screen into removal from an existing group.
        val remove = start(InviteMembersActivity::class.java, Intent().putExtra("groupID", group).putExtra("isAdd", false))
        tapRow(remove, "bob")
        menu(remove)
        until { remove.isFinishing }
        assertEquals(2, call(b, "FIM.getGroupInfo", "groupid" to group).get("ret").asInt)

        // the service account's group, where members' invitations need its owner's approval
        val host = backend.store.users[(backend.store.config["service_uid"] as Number).toLong()]!!
        // The service user is found through the config's service_uid and logged in the same way
        // user logs in a new account.
        call(host.uid, "IMUser.passwdLogin", "uno" to host.phone, "loginpasswd" to host.password)
        call(host.uid, "FIM.login")
        // Takes a group of the service user's that has add_limits 1 and puts A in it. A then waits
        // until its local copy of the group shows that limit.
        val other = call(host.uid, "FIM.getGroups").getAsJsonArray("data").map { it.asJsonObject }.first { it["add_limits"].asInt == 1 }["id"].asLong
        call(host.uid, "FIM.inviteToGroup", "groupid" to other, "uids" to "$a")
        until { im().getGroupsInfo(other)?.add_limits == 1 }
        val ask = start(InviteMembersActivity::class.java, Intent().putExtra("groupID", other))
        tapRow(ask, "carol")
        menu(ask)
        // Inviting into this group asks for a reason in a dialog. Confirming closes the screen and
        // reaches the owner as msgtype 10001 carrying the reason.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<EditText>(R.id.etContent).setText("my friend")
        confirm()
        assertTrue(ask.isFinishing)
        until { received(host.uid).contains("\"msgtype\":10001") && received(host.uid).contains("my friend") }

        // With a conversationId, tapping a contact sends that contact's card to B as msgtype 7 and
        // closes the screen.
        val card = start(MembersCardActivity::class.java, Intent().putExtra("conversationId", FUIKit.createChatKey(b, a)))
        tapRow(card, "carol")
        until { received(b).contains("\"msgtype\":7") }
        assertTrue(card.isFinishing)
    }

    @Test
    fun complaintNamesTheUser() {
        val complain = start(ComplainActivity::class.java, Intent().putExtra("userId", b))
        // Tapping sq opens the submit screen, which the test starts from the intent it would
        // launch. The store's last complaint must then name B's userid.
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
        // B's message creates the conversation that the detail screen's switches act on.
        call(b, "FIM.sendMessage", "chatkey" to key, "msgtype" to 1, "content" to "hi")
        until { IMApp.conversation.value!!.isNotEmpty() }
        val detail = start(ChatDetailActivity::class.java, Intent().putExtra("groupID", key).putExtra("uid", b))
        assertEquals("bob", detail.findViewById<TextView>(R.id.chat_group_nick).text)
        assertEquals(FUIKit.getString(R.string.onlineStatus), detail.titleBar.tvTitle.text)
        // The two switches mute and pin the conversation, and until waits for FIMManager to report
        // both.
        detail.findViewById<ListItem>(R.id.switchMessage).switchView.performClick()
        detail.findViewById<ListItem>(R.id.chatTop).switchView.performClick()
        until { im().isMuteConversation(key) && im().isChatTopConversation(key) }
        // the member dialog offers what fits the blacklist now
        for ((item, toast) in listOf(R.string.im_join_black to R.string.joinBlack, R.string.im_leave_black to R.string.dissmissBlack)) {
            menu(detail)
            pick(FUIKit.getString(item))
            until { ShadowToast.getTextOfLatestToast() == FUIKit.getString(toast) }
        }
        menu(detail)
        // Deleting the friend asks for confirmation, closes the screen and ends the friendship in
        // FIMManager.
        pick(FUIKit.getString(R.string.im_delete_friend))
        confirm()
        assertTrue(detail.isFinishing)
        until { !im().isFriend(b) }
    }

    @Test
    fun friendsRequestsAndContacts() {
        val c = user("carol")
        friendsOf(b, c)
        // Carol logs out, so her row shows a last-online text while bob's hides it.
        call(c, "FIM.logout")
        val d = user("dave")
        // Dave's request makes the unread badge read 1. The list has 3 items: the first child,
        // then bob and carol under their first letters.
        call(d, "FIM.applyFriend", "fuid" to a, "reason" to "hey")
        until { IMApp.friendUnreadCount == 1 }
        val home = start(FragmentContainerActivity::class.java, Intent().putExtra("fragment", GoodFriendFragment::class.java.name))
        val list = home.findViewById<View>(R.id.recycler_view) as RecyclerView
        until { list.adapter!!.itemCount == 3 }
        settle()
        assertEquals("1", list.findViewById<TextView>(R.id.tvUnread).text)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.badge).visibility)
        assertEquals(listOf("B", "C"), (1..2).map { list.getChildAt(it).findViewById<TextView>(R.id.fistLetter).text.toString() })
        // bob's row, online, hides the last-online text; made over for carol, who left, it shows it
        val rows = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = rows.createViewHolder(list, rows.getItemViewType(1)).also { rows.bindViewHolder(it, 1) }
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.onlineTextView).visibility)
        rows.bindViewHolder(holder, 2)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.onlineTextView).visibility)
        // The button only starts ApplicationActivity, so the test starts that screen itself.
        list.findViewById<View>(R.id.buttonApplication).performClick()
        assertEquals(ApplicationActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        val requests = start(ApplicationActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        until { requests.adapter!!.itemCount == 1 }
        // Accepting through dave's row action makes dave a friend.
        row(requests, "dave").findViewById<View>(R.id.btnAction).performClick()
        until { im().isFriend(d) }

        val contacts = start(ContactsActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        until { contacts.adapter!!.itemCount == 3 }
        // In contacts, bob's action removes the friend once confirmed, leaving 2 rows.
        row(contacts, "bob").findViewById<View>(R.id.btnAction).performClick()
        confirm()
        until { contacts.adapter!!.itemCount == 2 && !im().isFriend(b) }
    }

    @Test
    fun pcLoginAuthorisedAfterScanUntilItExpires() {
        val home = start(Activity::class.java)
        // ScanQRCode is given a host activity and a listener before the scan result is fed to it.
        ScanQRCode.getInstance().setActivity(home)
        ScanQRCode.getInstance().addListener()
        val key = call(a, "FIM.createPcKey").toString()
        // The server's PC key JSON is delivered as the scan result, and the started intent must
        // carry its pckey.
        ScanQRCode.getInstance().onActivityResult(1, Activity.RESULT_OK, Intent().putExtra(ScanQRCode.EXTRA_RESULT, key))
        val scanned = shadowOf(home).nextStartedActivity
        assertEquals(JsonParser.parseString(key).asJsonObject.get("pckey").asString, scanned.getStringExtra("pckey"))
        val auth = start(AuthScanLoginActivity::class.java, scanned)
        // Authorising finishes the screen and shows the allowPermission toast.
        auth.findViewById<View>(R.id.tvLogin).performClick()
        until { auth.isFinishing }
        assertEquals(FUIKit.getString(R.string.allowPermission), ShadowToast.getTextOfLatestToast())

        // This screen is given an expireTm of 1000, and two seconds of main-looper time pass
        // before its expired tip must show.
        val late = start(AuthScanLoginActivity::class.java, Intent(scanned).putExtra("expireTm", 1000))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, late.findViewById<View>(R.id.expiredTips).visibility)
        late.findViewById<View>(R.id.tvLogin).performClick()
        assertTrue(late.isFinishing)
        // Login on the expired screen only closes it, so the count stays at one, the first
        // screen's toast.
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
