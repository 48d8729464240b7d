/*
 * Exercises RoomActivity end to end: live, match, playback and offline rooms, the player controls,
 * danmu, picture-in-picture, ads and red packets, and the chat, host-chat, group and data tabs.
 * Each room is opened through open(), which builds the activity from the intent that
 * RoomActivity.start recorded. tearDown destroys the last room and exits the user. setUp loads the
 * server and share config into GlobalViewModel and sets chat_interval_time to 0 so that sending is
 * allowed from the start. Server-side actions are made with call() and checked through received()
 * or the store.
 */
package com.velvera.live.room

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer.CURRENT_STATE_PAUSE
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer.CURRENT_STATE_PLAYING
import com.solrenor.im.IMApp
import com.solrenor.im.ImScreens
import com.solrenor.im.chat.ChatActivity
import com.solrenor.im.login.LoginActivity
import com.solrenor.lib.FUIKit
import com.solrenor.lib.entity.Message
import com.solrenor.lib.event.NetEvent
import com.solrenor.lib.ui.ChatMoreFragment
import com.solrenor.lib.ui.FaceFragment
import com.solrenor.lib.ui.adapter.MessageListAdapter
import com.velvera.backend.Store
import com.velvera.base.util.Config
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.Model
import com.velvera.live.api.Model.unwrap
import com.velvera.live.common.UpdateDialog
import com.velvera.live.entity.LoginInfo
import com.velvera.live.entity.User
import com.velvera.live.event.FadeInMessageEvent
import com.velvera.live.main.mine.Mine
import com.velvera.live.match.realtime.football.RealtimeFragment
import com.velvera.live.match.team.football.TeamFragment
import com.velvera.live.remoteplay.RemotePlayDialog
import com.velvera.live.room.anchor.AnchorFragment
import com.velvera.live.room.chat.ChatFragment
import com.velvera.live.room.chat.ChatRoomMessageAdapter
import com.velvera.live.room.chat.MessageAdapter
import com.velvera.live.room.pm.PMFragment
import com.velvera.live.room.redpack.RedPackDialog
import com.velvera.live.room.router.RouterDialog
import com.velvera.live.widget.DanmuImageView
import com.velvera.live.widget.DanmuView
import com.velvera.net.StandIn
import kotlinx.android.synthetic.main.activity_room.*
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration

/** The room through RoomActivity and its tabs against the backend stand-in; the app's IM user is a, B another user. */
class RoomTest : ImScreens() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A shorthand for the loaded server config; reading it before setUp has filled it throws.
     */
    private val config get() = GlobalViewModel.serverConfig.value!!
    /**
     * Every test must open a room, because tearDown uses this without checking that it was
     * initialized.
     */
    private lateinit var controller: ActivityController<RoomActivity>

    @Before
    fun setUp() {
        Mine.connect()
        GlobalViewModel.serverConfig.value = StandIn.first(Model.api.serverConfig().unwrap())
        GlobalViewModel.shareConfig.value = StandIn.first(Model.api.shareConfig().unwrap())
        config.live_jump_new_channel = ""
        // the chat cooldown counts from now: the clock restarts with each test
        IMApp.disableChat()
        config.chat_interval_time = 0
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        User.exit()
    }

    /** Opens the room as RoomActivity.start sends it; the room open before is closed. */
    private fun open(start: (Context) -> Unit): RoomActivity {
        start(app)
        // The previous room is destroyed after start has run and before the new room is built, so
        // at most one room is live at a time.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        controller = Robolectric.buildActivity(RoomActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        return controller.get()
    }

    /**
     * Opens a live room, 30001 by default, and returns it only once its roomInfo has loaded.
     */
    private fun live(roomId: Int = 30001) = open { RoomActivity.start(it, roomId = roomId) }.also { room ->
        until { room.viewModel.roomInfo.value != null }
    }

    /** The app's own login for a, beside its IM session. */
    private fun login(): Store.User = backend.store.users[a]!!.also { u ->
        User.loginInfo = LoginInfo().apply { id = a; token = synchronized(backend.store) { backend.store.newSession(u, null) } }
    }

    /**
     * Advances the main looper by the given milliseconds, running every task due by then.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * fragment() throws when no T is attached; page() below returns null until both the fragment
     * and its view exist, which suits waits.
     */
    private inline fun <reified T> RoomActivity.fragment() = supportFragmentManager.fragments.filterIsInstance<T>().first()

    private inline fun <reified T : Fragment> RoomActivity.page() = supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.view

    /**
     * Finds the tab by its custom view's tvName text, selects it, and returns its index.
     */
    private fun RoomActivity.tab(title: Int) = (0 until tabLayout.tabCount).first {
        tabLayout.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tvName).text == getString(title)
    }.also { tabLayout.getTabAt(it)!!.select() }

    /** What the danmu layer is given from now on: its items fly off within one idle of the looper. */
    private fun RoomActivity.danmus() = mutableListOf<View>().also { shown ->
        danmuLayout.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) { shown.add(child) }
            override fun onChildViewRemoved(parent: View, child: View) {}
        })
    }

    /**
     * Reads each row's content from the adapter data rather than from views, so rows scrolled off
     * screen count too.
     */
    private fun RecyclerView.texts() = (adapter as MessageAdapter).data.map { "${it.content}" }

    @Test
    fun opensAnchorMatchPlaybackAndOfflineRooms() {
        live()
        assertEquals("live/r1.m3u8", GSYVideoManager.instance().url)
        val match = open { RoomActivity.start(it, matchId = "m4", matchType = 1) }
        until { match.tvHome.text == match.viewModel.matchInfo.value?.homeName }
        // the header names the anchor whom Follow and the host chat reach
        assertEquals(backend.store.users[match.freeId]!!.nickname, match.nickname)
        val playback = open { RoomActivity.start(it, matchType = 2, liveType = 4, liveId = "p1") }
        until { playback.videoPlayer.isMovie() }
        assertEquals("vod/p1.m3u8", GSYVideoManager.instance().url)
        val offline = live(30004)
        assertEquals(View.VISIBLE, offline.offlineView.visibility)
        until { offline.vpBanner.adapter!!.itemCount == 4 }
        // The banner is moved to item 1 and the looper idled, so the inner RecyclerView has laid
        // out position 1 before it is clicked.
        offline.vpBanner.currentItem = 1
        idle()
        (offline.vpBanner.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // the hottest live room comes first
        assertEquals("30001", shadowOf(app).nextStartedActivity.getStringExtra("roomId"))
    }

    @Test
    fun playerControlsHistoryLinesAndCast() {
        // Logging in before opening the live room lets the watch history record 30001 as its first
        // entry.
        val me = login()
        live()
        until { me.watched.firstOrNull() == "30001" }
        val room = open { RoomActivity.start(it, matchType = 2, liveType = 4, liveId = "p1") }
        until { room.videoPlayer.isMovie() }
        room.videoPlayer.findViewById<View>(R.id.pausePlayBig).performClick()
        assertEquals(CURRENT_STATE_PAUSE, room.videoPlayer.currentState)
        // Entry 1 of the router list switches playback to the _hd stream.
        room.videoPlayer.changeRouter.performClick()
        assertEquals(View.VISIBLE, room.routerLayout.visibility)
        Mine.item(room.routerLayout.findViewById(R.id.rvRouter), 1).performClick()
        assertEquals("vod/p1_hd.m3u8", GSYVideoManager.instance().url)
        // The cast button adds a RemotePlayDialog once the looper runs.
        room.videoPlayer.remotePlayButton.performClick()
        idle()
        assertTrue(room.supportFragmentManager.fragments.any { it is RemotePlayDialog })
    }

    @Test
    fun danmuOnAndOffLandscapeInputAndGroupTextAsDanmu() {
        // The join happens before the room opens; the send waits until roomJoin shows in
        // received(b), so the message arrives after the room is in.
        call(b, "FIM.joinChatRoom", "roomkey" to 40001)
        val room = live()
        val shown = room.danmus()
        until { received(b).contains("roomJoin") }
        call(b, "FIM.sendMessage", "chatkey" to 40001, "msgtype" to 1, "content" to "goal")
        until { shown.any { (it as? DanmuView)?.text?.toString() == "goal" } }
        // With the danmu switch off, showBulletChat adds nothing to the danmu layer.
        room.videoPlayer.danmuSwitch.performClick()
        assertFalse(IMApp.danmuEnable())
        room.showBulletChat("muted")
        assertEquals(0, room.danmuLayout.childCount)
        // Text typed in the landscape editor is sent to the group; this is confirmed through the
        // server's message list for room 40001.
        room.videoPlayer.editDanmu.setText("from landscape")
        room.videoPlayer.tvDanmu.performClick()
        until { call(b, "FIM.getChatRoomMsgList", "roomkey" to 40001).toString().contains("from landscape") }
    }

    @Test
    fun pictureInPictureOnBackAskedOnceAndMediaControls() {
        // The picture-in-picture feature and SHOW_SMALL_VIDEO 0 set up the prompt on back press.
        // Confirming it stores 1, which the test name ties to asking only once.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        Config.putInt("SHOW_SMALL_VIDEO", 0)
        val room = live()
        room.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(1, Config.getInt("SHOW_SMALL_VIDEO", 0))
        assertTrue(room.isInPictureInPictureMode)
        // onPictureInPictureModeChanged is called by hand before the media_control broadcasts;
        // control_type 2 pauses playback and 1 resumes it.
        room.onPictureInPictureModeChanged(true, Configuration())
        room.sendBroadcast(Intent("media_control").putExtra("control_type", 2))
        idle()
        assertEquals(CURRENT_STATE_PAUSE, room.videoPlayer.currentState)
        room.sendBroadcast(Intent("media_control").putExtra("control_type", 1))
        idle()
        assertEquals(CURRENT_STATE_PLAYING, room.videoPlayer.currentState)
    }

    @Test
    fun followShareNoticeAdsRedPacketAndForcedJump() {
        login()
        // These values are set before the room opens so its timers use them: after 2 s the ad
        // shows, and by 7 s both the RedPackDialog and the UpdateDialog are up.
        config.delayShowAds = 0
        config.chat_hb_time = "5"
        config.live_jump_url = "h5/download"
        config.live_jump_time = 10
        Config.putInt("PLAY_TIME", 9)
        Config.putBoolean("SHOW_CHAT_HB", false)
        val room = open { RoomActivity.start(it, matchId = "m5", matchType = 1) }
        until { room.buttonStarMatch.visibility == View.VISIBLE }
        room.buttonStarMatch.performClick()
        until { GlobalViewModel.isFocusMatch(room.viewModel.matchInfo.value) }
        room.shareButton.performClick()
        // Share builds the QR code as a PNG data URI.
        assertTrue(room.viewModel.qrCode.value!!.startsWith("data:image/png"))
        room.tvMarquee.performClick()
        assertEquals(config.pmd_url, shadowOf(room).nextStartedActivity.dataString)
        idle(2000)
        assertEquals(View.VISIBLE, room.adLayout.visibility)
        idle(5000)
        assertTrue(room.supportFragmentManager.fragments.any { it is RedPackDialog })
        assertTrue(room.supportFragmentManager.fragments.any { it is UpdateDialog })
    }

    @Test
    fun privateMessageAlertsHostJumpAndOthersOpenTheChat() {
        val room = live()
        val shown = room.danmus()
        // The private message uses the chat key FUIKit builds for the two users, so it reaches the
        // room as both an image danmu and an alert on the chat tab.
        call(b, "FIM.sendMessage", "chatkey" to FUIKit.createChatKey(b, a), "msgtype" to 1, "content" to "psst")
        // The alert is the fadeInView inside ChatFragment; the wait needs both the image danmu and
        // the sender's name to appear.
        val alert = room.fragment<ChatFragment>().requireView().findViewById<View>(R.id.fadeInView)
        until { shown.any { it is DanmuImageView } && alert.findViewById<TextView>(R.id.tvName).text == "bob" }
        // the alert on the chat tab opens the chat with B; the host's opens the private-chat tab
        alert.findViewById<View>(R.id.tvLook).performClick()
        assertEquals(ChatActivity::class.java.name, shadowOf(room).nextStartedActivity.component!!.className)
        EventBus.getDefault().post(FadeInMessageEvent(Message().apply { chatkey = FUIKit.createChatKey(20001L, a) }))
        assertTrue((room.viewPager.adapter as RoomActivity.Adapter).getItem(room.viewPager.currentItem) is PMFragment)
        // the room is left while the alert shows; its 20 s hide then finds no view
        live()
        idle(20_000)
    }

    @Test
    fun chatRoomAdsPushedOnJoin_senderDeletesRoomMessage() {
        config.openad_img = ""
        call(b, "FIM.joinChatRoom", "roomkey" to 40001)
        // The sent message's id is kept so that delMessage can later remove exactly this message.
        val id = call(b, "FIM.sendMessage", "chatkey" to 40001, "msgtype" to 1, "content" to "oops 22")["data"].asJsonObject["id"].asLong
        val room = live()
        val list = room.fragment<ChatFragment>().requireView().findViewById<RecyclerView>(R.id.rvMessages)
        // Waits for the ad layer, the Match tips ad and the earlier message all at once, in
        // whatever order they arrive.
        until { room.adLayout.visibility == View.VISIBLE && list.texts().any { it.contains("Match tips") } && list.texts().any { it.contains("oops 22") } }
        room.adLayout.performClick()
        assertTrue(shadowOf(room).nextStartedActivity.dataString!!.endsWith("h5/invitef"))
        call(b, "FIM.delMessage", "chatkey" to 40001, "id" to id)
        until { list.texts().none { it.contains("oops 22") } }
    }

    @Test
    fun savingAGroupChatImageAsksForStorage() {
        call(b, "FIM.joinChatRoom", "roomkey" to 40001)
        // msgtype 4 is an image message whose content is JSON holding url, width and height.
        call(b, "FIM.sendMessage", "chatkey" to 40001, "msgtype" to 4, "content" to "{\"url\":\"img/a1.png\",\"width\":10,\"height\":10}")
        val list = live().fragment<ChatFragment>().requireView().findViewById<RecyclerView>(R.id.rvMessages)
        until { list.texts().any { it.contains("img/a1.png") } }
        // indexOfLast picks the newest copy in case the message is listed twice; the list is
        // scrolled to it and idled so the row exists before the long press.
        val at = list.texts().indexOfLast { it.contains("img/a1.png") }
        list.scrollToPosition(at)
        idle()
        // The storage request shows as utilcode's UtilsTransActivity being started.
        Mine.item(list, at).performLongClick()
        assertTrue(shadowOf(app).nextStartedActivity.component!!.className.startsWith("com.blankj.utilcode.util.UtilsTransActivity"))
    }

    @Test
    fun roomRowReboundToAMembersMessageDropsTheHostOrAdminBadge() {
        val list = live().fragment<ChatFragment>().requireView().findViewById<RecyclerView>(R.id.rvMessages)
        // A standalone adapter, with the room list used only as parent, binds one holder first to
        // an admin row (isAdmin 2 or 1) and then to a member row (isAdmin 0), for both text and
        // image types.
        val adapter = ChatRoomMessageAdapter(null)
        for (type in listOf(1, 4)) for (role in listOf(2, 1)) {
            adapter.data.clear()
            adapter.data.addAll(listOf(role, 0).map { Message().apply { msgtype = type; isAdmin = it; nickname = "fan"; content = "{\"url\":\"img/a1.png\",\"width\":10,\"height\":10}" } })
            // The holder is created for row 0's view type and then reused for row 1; that
            // rebinding must hide imgHost again.
            val row = adapter.createViewHolder(list, adapter.getItemViewType(0))
            adapter.bindViewHolder(row, 0)
            assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.imgHost).visibility)
            adapter.bindViewHolder(row, 1)
            assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.imgHost).visibility)
        }
    }

    @Test
    fun hostChatOwnTextLeavesSending_ownPhotoShows() {
        val room = live()
        room.tab(R.string.chatWithHost)
        val pm = room.fragment<PMFragment>().requireView()
        val rows = pm.findViewById<RecyclerView>(R.id.pmMessages)
        val adapter = rows.adapter as MessageListAdapter
        pm.findViewById<TextView>(R.id.chat_message_input).text = "hi host"
        pm.findViewById<View>(R.id.send_btn).performClick()
        // Index 0 is skipped when searching for the sent text. The -1 returned before it is listed
        // gives no holder, so the wait keeps polling.
        val mine = { (1 until adapter.itemCount).firstOrNull { adapter.getItem(it).content == "hi host" } ?: -1 }
        until { rows.findViewHolderForAdapterPosition(mine())?.itemView?.findViewById<View>(R.id.message_sending_pb)?.visibility == View.GONE }
        // The media permissions are granted before more_btn is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        pm.findViewById<View>(R.id.more_btn).performClick()
        idle(200)
        val file = File(app.cacheDir, "host.png").apply { writeBytes(ByteArray(64)) }
        // The picker result is delivered by hand with request code 1012 and the file's uri, as a
        // picked photo would be.
        room.fragment<ChatMoreFragment>().onActivityResult(1012, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The photo counts as sent once a msgtype 4 row appears after index 0.
        until { (1 until adapter.itemCount).any { adapter.getItem(it).msgtype == 4 } }
        // the emoji panel opened twice keeps one face fragment
        repeat(2) { pm.findViewById<View>(R.id.face_btn).performClick(); idle(100) }
        assertEquals(1, room.supportFragmentManager.fragments.count { it is FaceFragment })
    }

    @Test
    fun roomTabsAndPresence() {
        val me = login()
        val room = live()
        // The eight tabs come in this fixed order, which puts room_groups at index 3.
        val titles = (0 until room.tabLayout.tabCount).map { room.tabLayout.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tvName).text }
        assertEquals(listOf(R.string.tabChat, R.string.tabAnchor, R.string.chatWithHost, R.string.room_groups, R.string.tabMatch,
            R.string.tabFenXi, R.string.tabIndex, R.string.tabTeam).map { room.getString(it) }, titles)
        // tab() returns the index it selected, and the pager follows that selection.
        assertEquals(3, room.tab(R.string.room_groups))
        assertEquals(3, room.viewPager.currentItem)
        // the match tabs load the room's match (m1)
        room.tab(R.string.tabMatch)
        until { room.page<RealtimeFragment>()?.findViewById<TextView>(R.id.tvHuangPaiVisit)?.text == "1" }
        room.tab(R.string.tabTeam)
        until { (room.page<TeamFragment>()?.findViewById<RecyclerView>(R.id.rvHome)?.adapter?.itemCount ?: 0) > 0 }
        // Looks under the store lock for a watch action by this viewer with userId 20001; pausing
        // the room must add an "out" action after the "in".
        val watch = { action: String -> synchronized(backend.store) { backend.store.actions.any { it["type"] == "watch" && it["action"] == action && it["viewer"] == "${me.uid}" && it["userId"] == "20001" } } }
        until { watch("in") }
        controller.pause()
        until { watch("out") }
    }

    @Test
    fun anchorCardFollowBehindLoginAndPrivateChat() {
        val room = live()
        room.tab(R.string.tabAnchor)
        val card = room.fragment<AnchorFragment>().requireView()
        // As a guest, the follow tap opens LoginActivity. After login the same tap follows, and a
        // third tap unfollows once the confirm dialog is accepted.
        card.findViewById<View>(R.id.starButton).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val me = login()
        card.findViewById<View>(R.id.starButton).performClick()
        until { GlobalViewModel.isStar("20001") && me.followAnchors.contains("20001") }
        card.findViewById<View>(R.id.starButton).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { !GlobalViewModel.isStar("20001") && !me.followAnchors.contains("20001") }
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.buttonChat).visibility)
        card.findViewById<View>(R.id.buttonChat).performClick()
        // The private chat key is built from the anchor id 20001 and the logged-in uid, in that
        // order.
        assertEquals(FUIKit.createChatKey(20001L, me.uid), shadowOf(app).nextStartedActivity.getLongExtra("chatKey", 0))
    }

    @Test
    fun groupChatTab() {
        config.delayShowAds = 0
        call(b, "FIM.joinChatRoom", "roomkey" to 40001)
        call(b, "FIM.sendMessage", "chatkey" to 40001, "msgtype" to 1, "content" to "earlier")
        // The msgtype 22 notice aimed at channel -1 must not appear in this room's list.
        call(b, "FIM.sendMessage", "chatkey" to 40001, "msgtype" to 22, "content" to "{\"channel\":[-1],\"content\":\"elsewhere\"}")
        login()
        val room = live()
        room.tab(R.string.tabChat)
        val chat = room.fragment<ChatFragment>().requireView()
        val list = chat.findViewById<RecyclerView>(R.id.rvMessages)
        until { list.texts().any { it.contains("earlier") } }
        assertTrue(list.texts().any { it.contains("Room notice") } && list.texts().none { it.contains("elsewhere") })
        chat.findViewById<TextView>(R.id.etChat).text = "hello room"
        chat.findViewById<View>(R.id.buttonSend).performClick()
        // Raising chat_interval_time to 3 right after a send makes the next send fail with the
        // disable_chat toast.
        config.chat_interval_time = 3
        chat.findViewById<TextView>(R.id.etChat).text = "too soon"
        chat.findViewById<View>(R.id.buttonSend).performClick()
        assertEquals(room.getString(R.string.disable_chat), Mine.toast())
        until { call(b, "FIM.getChatRoomMsgList", "roomkey" to 40001).toString().contains("hello room") }
        val earlier = list.texts().indexOfFirst { it.contains("earlier") }
        list.scrollToPosition(earlier)
        Mine.item(list, earlier).performLongClick()
        assertTrue((app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.contains("earlier"))
        chat.findViewById<View>(R.id.buttonEmotion).performClick()
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.facePanel).visibility)
        EventBus.getDefault().post(NetEvent(2))
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.loadingLayout).visibility)
        // With vipLevel 35 set in the store, the rejoin is greeted with the welHj welcome text in
        // the flipper.
        backend.store.users[b]!!.vipLevel = 35
        call(b, "FIM.joinChatRoom", "roomkey" to 40001)
        val welcome = chat.findViewById<ViewFlipper>(R.id.viewFlipper)
        until { (welcome.currentView as? TextView)?.text?.contains(room.getString(R.string.welHj)) == true }
        var line = -1
        // RouterDialog is shown with 3 lines, and the callback records the index of the line
        // tapped.
        RouterDialog.show(room, 3, object : RouterDialog.Callback { override fun onRouter(index: Int) { line = index } })
        idle()
        val lines = room.fragment<RouterDialog>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(3, lines.adapter!!.itemCount)
        Mine.item(lines, 2).performClick()
        assertEquals(2, line)
    }
}
