/*
 * Checks the IM core end to end against StandIn. setUp makes two fresh users, logs A in through
 * FUIKit and B in through raw requests, while one EventBus listener records what the core posts.
 * Each test then acts as A through FIMManager or as B through b(), and waits on the recorded
 * events, IMApp's live values or B's view of the server. tearDown unregisters the listener and
 * logs A out, so the next test logs in afresh.
 */
package com.solrenor.lib

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solrenor.im.IMApp
import com.solrenor.lib.data.UserData
import com.solrenor.lib.event.ChatRoomJoinEvent
import com.solrenor.lib.event.CreateGroupEvent
import com.solrenor.lib.event.FriendListEvent
import com.solrenor.lib.event.GroupAddMemberEvent
import com.solrenor.lib.event.GroupDelMemberEvent
import com.solrenor.lib.event.MessageEvent
import com.solrenor.lib.fim.FIMTransport
import com.solrenor.lib.utils.Global
import com.solrenor.lib.utils.MessageInfoUtil
import com.velvera.net.StandIn
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The IM core against the running backend stand-in, with two users: A is the app, B talks to the
 * server over the same signed transport from another device.
 */
@RunWith(RobolectricTestRunner::class)
class ImCoreTest {

    private val backend = StandIn.backend
    private var uidA = 0L
    private var uidB = 0L
    /**
     * Events come in from EventBus while the test thread scans the list in waitFor, and a
     * copy-on-write list lets both go on without a ConcurrentModificationException.
     */
    private val events = CopyOnWriteArrayList<Any>()

    /**
     * Each subscriber only appends its event; the tests pick events out by type.
     */
    private val listener = object {
        @Subscribe fun on(e: MessageEvent) { events.add(e) }
        @Subscribe fun on(e: CreateGroupEvent) { events.add(e) }
        @Subscribe fun on(e: GroupAddMemberEvent) { events.add(e) }
        @Subscribe fun on(e: GroupDelMemberEvent) { events.add(e) }
        @Subscribe fun on(e: ChatRoomJoinEvent) { events.add(e) }
        @Subscribe fun on(e: FriendListEvent) { events.add(e) }
    }

    @Before
    fun setUp() {
        StandIn.connect()
        val a = user("alice")
        val b = user("bob")
        uidA = a.uid
        uidB = b.uid
        // The listener is registered before A logs in, so events posted during login are recorded
        // too.
        EventBus.getDefault().register(listener)
        var ok = false
        FUIKit.login("86", a.phone, Global.md5("pw"), 1, object : FUIKitCallBack<Any> {
            override fun onSuccess(obj: Any?) { ok = true }
            override fun onError(module: String?, errCode: Int, errMsg: String?) {}
        })
        waitFor { ok && IMApp.conversation.value != null }
        // B logs in with the same password hash and then opens its IM session, both under the
        // device id that b() sends.
        b("IMUser.passwdLogin", "uno" to b.phone, "loginpasswd" to Global.md5("pw"))
        b("FIM.login")
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(listener)
        IMApp.logout()
    }

    private fun user(name: String) = synchronized(backend.store) {
        // The store lock keeps the size read and newUser together; with two users already stored,
        // the new phone is 139 followed by 10000002, so each new user gets a different number.
        backend.store.newUser("86", "139" + (10000000 + backend.store.users.size), name).apply { password = Global.md5("pw") }
    }

    /** B's request: the envelope of B's device with the method and its parameters. */
    private fun b(method: String, vararg param: Pair<String, Any>): JsonObject {
        val p = JsonObject()
        // Numbers stay JSON numbers and every other value goes in as its string, so "msgtype" to 1
        // is sent as the number 1.
        param.forEach { (k, v) -> if (v is Number) p.addProperty(k, v) else p.addProperty(k, v.toString()) }
        val body = JsonObject().apply {
            addProperty("deviceid", "device-b")
            addProperty("uid", uidB)
            addProperty("method", method)
            add("param", p)
        }
        return JsonParser.parseString(FIMTransport.post(body.toString())).asJsonObject
    }

    private fun waitFor(condition: () -> Boolean) = StandIn.until(condition)

    /**
     * Waits until some recorded event of type T passes test, then returns the last matching one,
     * so the newest event wins when several match.
     */
    private inline fun <reified T> event(crossinline test: (T) -> Boolean = { true }) =
        waitFor { events.any { it is T && test(it) } }.let { events.filterIsInstance<T>().last { test(it) } }

    private fun lastLogout(uid: Long) =
        b("FIM.getUserInfo", "uid" to uid).getAsJsonObject("data").get("lastlogouttime").asLong

    @Test
    fun imLoginAndLogout() {
        assertTrue(UserData.isLogin())
        assertEquals(uidA, UserData.uid)
        // A user who has not logged out reads 0 here; after logout the server is expected to set a
        // positive time.
        assertEquals(0, lastLogout(uidA))
        IMApp.logout()
        assertFalse(UserData.isLogin())
        waitFor { lastLogout(uidA) > 0 }
    }

    @Test
    fun textReachesTheOtherUserWithUnreadCount() {
        val key = FUIKit.createChatKey(uidB, uidA)
        assertEquals(0, b("FIM.sendMessage", "chatkey" to key, "msgtype" to 1, "content" to "hi").get("ret").asInt)
        val e = event<MessageEvent> { it.message.chatkey == key }
        assertEquals("hi", e.message.content)
        assertFalse(e.message.isSelf)
        waitFor { IMApp.unreadCount.value == 1 }
        assertEquals("bob", IMApp.conversation.value!!.single().conversationName)
    }

    @Test
    fun textToAUserWhoBlockedTheSenderFails() {
        // B blacks A out first, so A's message to B is expected to end with status 3.
        b("FIM.setBlack", "fuid" to uidA, "black" to 1)
        val message = MessageInfoUtil.buildMessage(1, "hi", FUIKit.createChatKey(uidB, uidA))
        FIMManager.getInstance().sendMessage(message)
        waitFor { message.status == 3 }
    }

    @Test
    fun groupCreatedMemberInvitedAndRemoved() {
        FIMManager.getInstance().createGroup(listOf(), "", "")
        val id = event<CreateGroupEvent>().group.id
        FIMManager.getInstance().inviteUserToGroup(id, listOf(uidB.toInt()))
        assertEquals(1, event<GroupAddMemberEvent>().result)
        assertTrue(FIMManager.getInstance().getGroupMemberList(id).any { it.id == uidB })
        FIMManager.getInstance().delGroupMember(id, listOf(uidB.toInt()))
        assertEquals(1, event<GroupDelMemberEvent>().result)
        assertFalse(FIMManager.getInstance().getGroupMemberList(id).any { it.id == uidB })
    }

    @Test
    fun chatRoomMessageReachesTheOtherMember() {
        FIMManager.getInstance().joinChatRoom(77)
        event<ChatRoomJoinEvent>()
        b("FIM.joinChatRoom", "roomkey" to 77)
        b("FIM.sendMessage", "chatkey" to 77, "msgtype" to 1, "content" to "goal")
        assertEquals("goal", event<MessageEvent> { it.message.chatkey == 77L }.message.content)
        FIMManager.getInstance().sendMessage(MessageInfoUtil.buildMessage(1, "what a goal", 77))
        waitFor { b("FIM.poll", "after" to 0).toString().contains("what a goal") }
    }

    @Test
    fun conversationPinnedMutedAndDeleted() {
        val key = FUIKit.createChatKey(uidB, uidA)
        b("FIM.sendMessage", "chatkey" to key, "msgtype" to 1, "content" to "hi")
        waitFor { IMApp.unreadCount.value == 1 }
        FIMManager.getInstance().setChatTop(key, true)
        waitFor { FIMManager.getInstance().isChatTopConversation(key) }
        FIMManager.getInstance().setMuteNotifications(key, true)
        // Muting is also expected to take the conversation out of the unread count, which drops
        // from 1 to 0.
        waitFor { FIMManager.getInstance().isMuteConversation(key) && IMApp.unreadCount.value == 0 }
        FIMManager.getInstance().delConversation(key)
        waitFor { IMApp.conversation.value!!.isEmpty() }
    }

    @Test
    fun friendDeleted() {
        b("FIM.applyFriend", "fuid" to uidA, "reason" to "hello")
        // A agrees to the request with a raw post under A's own uid and device id.
        val asA = JsonObject().apply {
            addProperty("deviceid", FUIKit.getUniqueId())
            addProperty("uid", uidA)
            addProperty("method", "FIM.agreeFriend")
            add("param", JsonObject().apply { addProperty("fuid", uidB) })
        }
        FIMTransport.post(asA.toString())
        event<FriendListEvent> { list -> list.friendList.any { it.id == uidB } }
        // Cleared so the next wait sees only FriendListEvents posted after the delete, not the
        // earlier list that still had B.
        events.clear()
        FIMManager.getInstance().deleteFriend(uidB.toInt())
        event<FriendListEvent> { list -> list.friendList.isEmpty() }
        assertEquals(0, b("FIM.getFriends").getAsJsonArray("data").size())
    }
}
