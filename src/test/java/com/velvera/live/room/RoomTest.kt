package com.velvera.live.room

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer.CURRENT_STATE_PAUSE
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer.CURRENT_STATE_PLAYING
import com.solrenor.im.IMApp
import com.solrenor.im.chat.ChatActivity
import com.solrenor.im.login.LoginActivity
import com.solrenor.lib.FUIKit
import com.solrenor.lib.FUIKitCallBack
import com.solrenor.lib.entity.Message
import com.solrenor.lib.event.NetEvent
import com.solrenor.lib.event.RoomJoinNtyEvent
import com.solrenor.lib.fim.FIMTransport
import com.solrenor.lib.utils.Global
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
import com.velvera.live.remoteplay.RemotePlayDialog
import com.velvera.live.room.anchor.AnchorFragment
import com.velvera.live.room.chat.ChatFragment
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
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RoboConfig
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The room through RoomActivity and its tabs against the backend stand-in; B is another user. */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(application = android.app.Application::class)
class RoomTest {
    private val backend = StandIn.backend
    private val app get() = RuntimeEnvironment.getApplication()
    private val config get() = GlobalViewModel.serverConfig.value!!
    private var uidB = 0L
    private lateinit var controller: ActivityController<RoomActivity>

    @Before
    fun setUp() {
        StandIn.connect()
        GlobalViewModel.serverConfig.value = StandIn.first(Model.api.serverConfig().unwrap())
        GlobalViewModel.shareConfig.value = StandIn.first(Model.api.shareConfig().unwrap())
        config.live_jump_new_channel = ""
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        User.exit()
    }

    /** Opens the room as RoomActivity.start sends it; the room open before is closed. */
    private fun open(start: (Context) -> Unit): RoomActivity {
        start(app)
        if (::controller.isInitialized) controller.pause().stop().destroy()
        controller = Robolectric.buildActivity(RoomActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        return controller.get()
    }

    private fun live(roomId: Int = 30001) = open { RoomActivity.start(it, roomId = roomId) }.also { room ->
        StandIn.until { room.viewModel.roomInfo.value != null }
    }

    private fun newUser(name: String) = synchronized(backend.store) {
        backend.store.newUser("86", "137" + (10000000 + backend.store.users.size), name).apply { password = Global.md5("pw") }
    }

    /** Logs the app in (velvera session and IM) as a new user. */
    private fun login(): Store.User {
        val u = newUser("viewer")
        User.loginInfo = LoginInfo().apply { id = u.uid; token = synchronized(backend.store) { backend.store.newSession(u, null) } }
        var ok = false
        FUIKit.login("86", u.phone, Global.md5("pw"), 1, object : FUIKitCallBack<Any> {
            override fun onSuccess(obj: Any?) { ok = true }
            override fun onError(module: String?, errCode: Int, errMsg: String?) {}
        })
        StandIn.until { ok }
        return u
    }

    /** B's IM request, from B's own device. */
    private fun b(method: String, vararg param: Pair<String, Any>): JsonObject {
        if (uidB == 0L) {
            val u = newUser("bob")
            uidB = u.uid
            b("IMUser.passwdLogin", "uno" to u.phone, "loginpasswd" to Global.md5("pw"))
            b("FIM.login")
        }
        val body = JsonObject().apply {
            addProperty("deviceid", "device-b")
            addProperty("uid", uidB)
            addProperty("method", method)
            add("param", JsonObject().apply { param.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, "$v") } })
        }
        return JsonParser.parseString(FIMTransport.post(body.toString())).asJsonObject
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private inline fun <reified T> RoomActivity.fragment() = supportFragmentManager.fragments.filterIsInstance<T>().first()

    private fun RoomActivity.tab(title: Int) = (0 until tabLayout.tabCount).first {
        tabLayout.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tvName).text == getString(title)
    }.also { tabLayout.getTabAt(it)!!.select() }

    private fun RecyclerView.texts() = (adapter as MessageAdapter).data.map { "${it.content}" }

    @Test
    fun opensAnchorMatchPlaybackAndOfflineRooms() {
        live()
        assertEquals("live/r1.m3u8", GSYVideoManager.instance().url)
        val match = open { RoomActivity.start(it, matchId = "m4", matchType = 1) }
        StandIn.until { match.tvHome.text == match.viewModel.matchInfo.value?.homeName }
        val playback = open { RoomActivity.start(it, matchType = 2, liveType = 4, liveId = "p1") }
        StandIn.until { playback.videoPlayer.isMovie() }
        assertEquals("vod/p1.m3u8", GSYVideoManager.instance().url)
        val offline = live(30004)
        assertEquals(View.VISIBLE, offline.offlineView.visibility)
        StandIn.until { offline.vpBanner.adapter!!.itemCount == 4 }
        offline.vpBanner.currentItem = 1
        idle()
        (offline.vpBanner.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("30003", shadowOf(app).nextStartedActivity.getStringExtra("roomId"))
    }

    @Test
    fun playerControlsLinesAndCast() {
        val room = open { RoomActivity.start(it, matchType = 2, liveType = 4, liveId = "p1") }
        StandIn.until { room.videoPlayer.isMovie() }
        room.videoPlayer.findViewById<View>(R.id.pausePlayBig).performClick()
        assertEquals(CURRENT_STATE_PAUSE, room.videoPlayer.currentState)
        room.videoPlayer.changeRouter.performClick()
        assertEquals(View.VISIBLE, room.routerLayout.visibility)
        room.routerLayout.findViewById<RecyclerView>(R.id.rvRouter).run { measure(0, 0); layout(0, 0, 500, 500) }
        room.routerLayout.findViewById<RecyclerView>(R.id.rvRouter).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("vod/p1_hd.m3u8", GSYVideoManager.instance().url)
        room.videoPlayer.remotePlayButton.performClick()
        idle()
        assertTrue(room.supportFragmentManager.fragments.any { it is RemotePlayDialog })
    }

    @Test
    fun danmuOnAndOffLandscapeInputAndGroupTextAsDanmu() {
        login()
        val room = live()
        b("FIM.joinChatRoom", "roomkey" to 40001)
        StandIn.until { (0 until room.danmuLayout.childCount).any { (room.danmuLayout.getChildAt(it) as? DanmuView)?.text?.toString() == "goal" }.also { if (!it) b("FIM.sendMessage", "chatkey" to 40001, "msgtype" to 1, "content" to "goal") } }
        room.videoPlayer.danmuSwitch.performClick()
        assertFalse(IMApp.danmuEnable())
        assertEquals(0, room.danmuLayout.childCount)
        room.showBulletChat("muted")
        assertEquals(0, room.danmuLayout.childCount)
        room.videoPlayer.editDanmu.setText("from landscape")
        room.videoPlayer.tvDanmu.performClick()
        StandIn.until { b("FIM.getChatRoomMsgList", "roomkey" to 40001).toString().contains("from landscape") }
    }

    @Test
    fun pictureInPictureOnBackAskedOnceAndMediaControls() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        Config.putInt("SHOW_SMALL_VIDEO", 0)
        val room = live()
        room.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(1, Config.getInt("SHOW_SMALL_VIDEO", 0))
        assertTrue(room.isInPictureInPictureMode)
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
        config.delayShowAds = 0
        config.chat_hb_time = "5"
        config.live_jump_url = "h5/download"
        config.live_jump_time = 10
        Config.putInt("PLAY_TIME", 9)
        Config.putBoolean("SHOW_CHAT_HB", false)
        val room = open { RoomActivity.start(it, matchId = "m5", matchType = 1) }
        StandIn.until { room.buttonStarMatch.visibility == View.VISIBLE }
        room.buttonStarMatch.performClick()
        StandIn.until { GlobalViewModel.isFocusMatch(room.viewModel.matchInfo.value) }
        room.shareButton.performClick()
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
        val me = login()
        val room = live()
        b("FIM.sendMessage", "chatkey" to FUIKit.createChatKey(uidB, me.uid), "msgtype" to 1, "content" to "psst")
        StandIn.until { (0 until room.danmuLayout.childCount).any { room.danmuLayout.getChildAt(it) is DanmuImageView } }
        EventBus.getDefault().post(FadeInMessageEvent(Message().apply { chatkey = FUIKit.createChatKey(20001L, me.uid) }))
        assertTrue((room.viewPager.adapter as RoomActivity.Adapter).getItem(room.viewPager.currentItem) is PMFragment)
        EventBus.getDefault().post(FadeInMessageEvent(Message().apply { chatkey = FUIKit.createChatKey(uidB, me.uid) }))
        assertEquals(ChatActivity::class.java.name, shadowOf(room).nextStartedActivity.component!!.className)
    }

    @Test
    fun roomTabsAndPresence() {
        val me = login()
        val room = live()
        val titles = (0 until room.tabLayout.tabCount).map { room.tabLayout.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tvName).text }
        assertEquals(listOf(R.string.tabChat, R.string.tabAnchor, R.string.chatWithHost, R.string.room_groups, R.string.tabMatch,
            R.string.tabFenXi, R.string.tabIndex, R.string.tabTeam).map { room.getString(it) }, titles)
        assertEquals(3, room.tab(R.string.room_groups))
        assertEquals(3, room.viewPager.currentItem)
        val watch = { action: String -> synchronized(backend.store) { backend.store.actions.any { it["type"] == "watch" && it["action"] == action && it["viewer"] == "${me.uid}" && it["userId"] == "20001" } } }
        StandIn.until { watch("in") }
        controller.pause()
        StandIn.until { watch("out") }
    }

    @Test
    fun anchorCardFollowBehindLoginAndPrivateChat() {
        val room = live()
        room.tab(R.string.tabAnchor)
        val card = room.fragment<AnchorFragment>().requireView()
        card.findViewById<View>(R.id.starButton).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val me = login()
        card.findViewById<View>(R.id.starButton).performClick()
        StandIn.until { GlobalViewModel.isStar("20001") && me.followAnchors.contains("20001") }
        card.findViewById<View>(R.id.starButton).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandIn.until { !GlobalViewModel.isStar("20001") && !me.followAnchors.contains("20001") }
        card.findViewById<View>(R.id.buttonChat).performClick()
        assertEquals(FUIKit.createChatKey(20001L, me.uid), shadowOf(app).nextStartedActivity.getLongExtra("chatKey", 0))
    }

    @Test
    fun groupChatTab() {
        config.delayShowAds = 0
        b("FIM.joinChatRoom", "roomkey" to 40001)
        b("FIM.sendMessage", "chatkey" to 40001, "msgtype" to 1, "content" to "earlier")
        b("FIM.sendMessage", "chatkey" to 40001, "msgtype" to 22, "content" to "{\"channel\":[-1],\"content\":\"elsewhere\"}")
        login()
        val room = live()
        room.tab(R.string.tabChat)
        val chat = room.fragment<ChatFragment>().requireView()
        val list = chat.findViewById<RecyclerView>(R.id.rvMessages)
        StandIn.until { list.texts().any { it.contains("earlier") } }
        assertTrue(list.texts().any { it.contains("Room notice") } && list.texts().none { it.contains("elsewhere") })
        chat.findViewById<TextView>(R.id.etChat).text = "hello room"
        chat.findViewById<View>(R.id.buttonSend).performClick()
        chat.findViewById<TextView>(R.id.etChat).text = "too soon"
        chat.findViewById<View>(R.id.buttonSend).performClick()
        assertEquals(room.getString(R.string.disable_chat), ShadowToast.getTextOfLatestToast())
        StandIn.until { b("FIM.getChatRoomMsgList", "roomkey" to 40001).toString().contains("hello room") }
        list.getChildAt(1).performLongClick()
        assertTrue((app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.contains("earlier"))
        chat.findViewById<View>(R.id.buttonEmotion).performClick()
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.facePanel).visibility)
        EventBus.getDefault().post(NetEvent(2))
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.loadingLayout).visibility)
        EventBus.getDefault().post(RoomJoinNtyEvent(com.solrenor.lib.entity.User().apply { nickName = "gold"; vipLevel = 35 }))
        assertTrue((chat.findViewById<android.widget.ViewFlipper>(R.id.viewFlipper).currentView as TextView).text.contains(room.getString(R.string.welHj)))
        var line = -1
        RouterDialog.show(room, 3, object : RouterDialog.Callback { override fun onRouter(index: Int) { line = index } })
        idle()
        val lines = room.fragment<RouterDialog>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(3, lines.adapter!!.itemCount)
        lines.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(2, line)
    }
}
