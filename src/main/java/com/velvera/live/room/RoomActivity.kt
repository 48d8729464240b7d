/*
 * Runs a live-room screen that plays a stream, holds a row of tabbed pages, shows a match header,
 * and overlays bullet comments, adverts and a marquee. onCreate reads the launch extras through
 * init, wires the player and view listeners and subscribes to RoomViewModel. It then asks the
 * model for playback, room or match data, depending on which ids arrived; the observers pass the
 * answer to setPlayBack, setRoomInfo or setMatch. Each of those copies the data into the
 * activity's fields, assigns liveUrl (whose setter starts or stops the player), rebuilds the
 * parallel fragments and titles lists and joins the chat room. Lifecycle methods report entry and
 * exit to the model, pause or keep playback, and add up viewing time in stored config, while
 * EventBus events close the screen, show adverts and route incoming messages.
 */
package com.velvera.live.room

import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Rational
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.BarUtils
import com.solrenor.im.IMApp
import com.solrenor.im.chat.ChatActivity
import com.solrenor.im.common.NAskDialog
import com.solrenor.im.conversion.MessageFragment
import com.solrenor.lib.BackgroundTasks
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.solrenor.lib.data.UserData
import com.solrenor.lib.event.AdMessageEvent
import com.solrenor.lib.fim.FIMUtils
import com.solrenor.lib.utils.Global
import com.solrenor.lib.utils.TimeUtil
import com.google.android.material.tabs.TabLayout
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.velvera.base.util.App
import com.velvera.base.util.Config
import com.velvera.base.util.ImageLoadUtil
import com.velvera.base.util.SoftKeyBoardUtil
import com.velvera.base.util.TimeFormatter
import com.velvera.base.util.gone
import com.velvera.base.util.getDimen
import com.velvera.base.util.invisible
import com.velvera.base.util.load
import com.velvera.base.util.toInt
import com.velvera.base.util.visible
import com.velvera.im.message.GroupNotice
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.common.UpdateDialog
import com.velvera.live.entity.Live
import com.velvera.live.entity.MarqueeText
import com.velvera.live.entity.Match
import com.velvera.live.entity.RoomInfo
import com.velvera.live.entity.ServerConfig
import com.velvera.live.event.ClosePlay
import com.velvera.live.event.DanmuEvent
import com.velvera.live.event.FadeInMessageEvent
import com.velvera.live.match.analysis.football.NAnalysisFragment
import com.velvera.live.match.index.IndexFootballFragment
import com.velvera.live.match.living.LivingFragment
import com.velvera.live.match.realtime.football.RealtimeFragment
import com.velvera.live.match.team.football.TeamFragment
import com.velvera.live.remoteplay.RemotePlayDialog
import com.velvera.live.room.anchor.AnchorFragment
import com.velvera.live.room.chat.ChatFragment
import com.velvera.live.room.groups.GMFragment
import com.velvera.live.room.pm.PMFragment
import com.velvera.live.room.redpack.RedPackDialog
import com.velvera.live.room.reward.RewardAdapter
import com.velvera.live.utils.newTab
import com.velvera.live.utils.selectTab
import com.velvera.live.utils.unSelectTab
import com.velvera.live.widget.RouterLayout
import kotlinx.android.synthetic.main.activity_room.*
import me.imid.swipebacklayout.lib.app.SwipeBackActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity extends a swipe-back base, so a horizontal swipe can close it; setPortrait and
 * setLandscape turn that gesture on and off. Its ids arrive as intent extras set by the
 * companion's start methods, and the load methods overwrite them once room, match or playback data
 * arrives.
 */
class RoomActivity : SwipeBackActivity() {

    //是否播放中
    var living = false

    /**
     * Only setRoomInfo sets this, and it sets it even when the value is null. The tab-selection
     * listener reads it: when it holds a room, picking the private page opens the chat with that
     * room's host; otherwise the page shows the conversation list.
     */
    private var mRoomInfo: RoomInfo? = null

    /**
     * Countdown for the jump prompt built in init. onStop cancels it and nothing restarts it, so
     * once the screen has stopped this timer never fires the prompt.
     */
    private var countTimer: CountDownTimer? = null

    //群聊
    var chatRoomId: String? = null

    //直播room_id
    var roomId: String? = null

    var liveId: String? = null

    /**
     * Assigning this drives the player. A repeated value is ignored. A non-empty value records
     * watch history when a room id is known and starts playing. Null or empty pauses and hides the
     * player and the bullet layer. Because the setter touches videoPlayer, it may only be assigned
     * after setContentView.
     */
    private var liveUrl: String? = null
        set(value) {
            // Without this guard, assigning the same address again, for example by picking the
            // route already playing, would restart the stream from scratch.
            if (field == value) {
                return
            }

            field = value
            if (!value.isNullOrEmpty()) {
                if (!roomId.isNullOrEmpty()) {
                    viewModel.addWatchHistory(roomId)
                }
                videoPlayer.visible()
                danmuLayout.visible()
                // setUp loads the new address and startPlayLogic begins playback, so assigning
                // another route replaces the running stream in place.
                videoPlayer.setUp(value, false, "")
                videoPlayer.startPlayLogic()
            } else {
                videoPlayer.onVideoPause()
                videoPlayer.gone()
                danmuLayout.gone()
            }
        }

    var mRoomTitle: String? = null

    var marqueeText: MarqueeText? = null

    var freeId: Long = 0

    var nickname: String? = null

    var matchId: String? = null
    var homeId: String? = null
    var homeName: String? = null
    var homeLogo: String? = null
    var awayId: String? = null
    var awayName: String? = null
    var awayLogo: String? = null

    private var adapter: Adapter? = null

    internal val viewModel by lazy { RoomViewModel() }

    /**
     * Setting the host's user id reports an "in" visit at once, but only while the activity is
     * resumed. Before that point onResume sends the same report, and onPause sends the matching
     * "out" for the current id.
     */
    var userId: Long = 0
        set(value) {
            field = value
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                viewModel.watchLive("$value", "in")
            }
        }

    /**
     * Alternative stream addresses for the route picker, indexed by RouterLayout's route index.
     * The load methods replace the list only when the server sends a non-empty one, so an empty
     * list leaves the previous routes in place. The offline room branch clears it.
     */
    private val liveUrlList = arrayListOf<String>()
    /**
     * Suffix added to every route address. The load methods set liveUrl to the base address plus
     * this suffix, and onRouter builds liveUrlList[idx] + liveUrlData the same way.
     */
    private var liveUrlData: String? = ""
    var matchType: Int? = 1

    /**
     * Creation time, compared in onDestroy. A stay longer than 600000 ms (ten minutes) triggers
     * userLookOrSend.
     */
    private var startTime = TimeUtil.getCurrentTime()

    /**
     * Launch mode taken from the liveType extra. Live.TYPE_CUSTOM makes init play the liveUrl
     * extra directly, and Live.TYPE_PLAYBACK makes onCreate load recorded data instead of a room
     * or a match.
     */
    private var liveType = 0

    private var copyContent: String? = null

    var competitionId: String? = null

    private var mReceiver: BroadcastReceiver? = null

    /**
     * Pixel size of the dp68 dimension. The banner page transformer uses it to decide how far side
     * pages are pulled toward the centre page.
     */
    private val d68 by lazy { getDimen(R.dimen.dp68) }

    /**
     * fragments and titles are parallel lists: titles[i] labels the tab for fragments[i]. Every
     * rebuild clears both, appends to them in step, then recreates the tabs and the pager adapter
     * from them. Adding to one list without the other would mislabel tabs.
     */
    private val fragments by lazy { arrayListOf<Fragment>() }
    private val titles by lazy { arrayListOf<String>() }
    private val bannerAdapter by lazy { BannerAdapter() }

    private val rewardAdapter by lazy { RewardAdapter() }

    /**
     * Created lazily because it needs the inflated videoPlayer. It tracks the current screen type,
     * which onBackPressed and the fullscreen button read.
     */
    private val orientationUtils by lazy { OrientationUtils(this, videoPlayer) }
    /**
     * Values, action and extra name shared with the picture-in-picture broadcast receiver.
     */
    private val CONTROL_TYPE_PLAY = 1
    private val CONTROL_TYPE_PAUSE = 2
    private val ACTION_MEDIA_CONTROL = "media_control"
    private val EXTRA_CONTROL_TYPE = "control_type"
    /**
     * Reset in every onStart and read in onStop to measure how long the current foreground visit
     * lasted.
     */
    private var enterTime = System.currentTimeMillis()

    /**
     * The order of steps matters. EventBus registration comes first, so events posted during setup
     * reach this instance. The layout is inflated before init because init and liveUrl's setter
     * touch views. The data request comes last, once the observers that handle its answer are
     * attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBus.getDefault().register(this)

        BarUtils.setStatusBarLightMode(this, false)
        BarUtils.setStatusBarColor(window, resources.getColor(R.color.black))
        //防止重复播放
        VideoFloatService.stopSelf()
        setContentView(R.layout.activity_room)
        init()

        // Toggles the followed state of the loaded match; nothing happens until matchInfo has a
        // value. The icon is not changed here: the focusMatchChanged observer below updates it.
        buttonStarMatch.setOnClickListener {
            viewModel.matchInfo.value?.let {
                if (GlobalViewModel.isFocusMatch(it)) {
                    GlobalViewModel.unFocusMatch(it)
                } else {
                    GlobalViewModel.focusMatch(it)
                }
            }
        }

        shareButton.setOnClickListener {
            viewModel.share(false)
        }

        videoPlayer.backButton.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                App.navToLauncherTask(App.getApplicationContext())
            }
            onBackPressed()
        }

        orientationUtils.isEnable = false
        // Pages off centre are pulled toward the centre by half their width minus d68. For
        // example, with a 1000 px page and d68 equal to 180 px, the page at position 1 shifts left
        // by 320 px. The centre page (position 0) is not shifted.
        vpBanner.setPageTransformer { page, position ->
            if (position == 0F) {
                page.translationX = 0F
            } else {
                page.translationX = -position * (page.width * 0.5f - d68)
            }
        }
        vpBanner.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The banner title shows for every page except the first.
                bannerTitle.visibility = if (position > 0) View.VISIBLE else View.GONE
            }
        })
        // Keeps two pages on each side laid out, so the shifted neighbours drawn by the
        // transformer already exist when they slide into view.
        vpBanner.offscreenPageLimit = 2
        vpBanner.adapter = bannerAdapter
        BannerManager.bindBanner(vpBanner)

        rvReward.adapter = rewardAdapter
        rvReward.itemAnimator = null

        // The screen starts in the portrait layout: header and status bar shown, player inline at
        // wrap-content height, swipe-back enabled.
        setPortrait()

        videoPlayer.supportDragProgress = false
        videoPlayer.changeRouter.setOnClickListener {
            changeRouter(true)
        }

        videoPlayer.remotePlayButton.setOnClickListener {
            videoPlayer.onVideoPause()
            RemotePlayDialog.show(it.context, liveUrl)
            //遥控播放统计
            GlobalViewModel.logAction(7)
        }
        videoPlayer.backButton.setOnClickListener { onBackPressed() }
        videoPlayer.errorBackButton.setOnClickListener { onBackPressed() }
        // Retry hides the error view and refreshes the route picker's count without opening it
        // (show is false). It then restarts playback of the current liveUrl.
        videoPlayer.errorRetryButton.setOnClickListener {
            videoPlayer.hideError()
            changeRouter(false)
            videoPlayer.startPlayLogic()
        }
        // resolveByClick flips the orientation, and the layout is then chosen from the resulting
        // screen type: landscape gets the fullscreen layout and anything else gets the portrait
        // one. The fullscreen flag is cleared first, and setLandscape sets it again when needed.
        videoPlayer.fullscreenButton.setOnClickListener {
            videoPlayer.setIfCurrentIsFullscreen(false)
            orientationUtils.resolveByClick()
            if (orientationUtils.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setLandscape()
            } else {
                setPortrait()
            }
        }

        //danmu
        videoPlayer.danmuSwitch.setOnClickListener {
            // The switch flips the stored preference in IMApp, which onCreate reads at startup,
            // and applies it at once to the bullet layer and the button icon.
            val enable = !IMApp.danmuEnable()
            IMApp.setDanmuEnable(enable)
            setDanmuEnable(enable)
        }

        videoPlayer.ivPicInPic.setOnClickListener {
            minimize()
        }

        videoPlayer.tvDanmu.setOnClickListener {
            // Posts the typed text as a DanmuEvent to its EventBus subscribers, then clears the
            // box. The text is posted even when it is empty.
            val danmuEvent = DanmuEvent()
            danmuEvent.content = videoPlayer.editDanmu.text.toString()
            EventBus.getDefault().post(danmuEvent)
            videoPlayer.editDanmu.setText("")
        }
        // Only the IME send action posts the text, but returning true consumes every editor
        // action, so other actions on this field do nothing.
        videoPlayer.editDanmu.setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_SEND) {
                val danmuEvent = DanmuEvent()
                danmuEvent.content = videoPlayer.editDanmu.text.toString()
                EventBus.getDefault().post(danmuEvent)
                videoPlayer.editDanmu.setText("")
            }
            true
        }

        videoPlayer.imgAnchor.setOnClickListener {
            // Moves the pager to the host page. If the list held several such pages the last one
            // would win, because the loop keeps overwriting currentItem. Nothing moves when the
            // current tab set has no host page, as in the offline tab set.
            fragments.forEachIndexed { index, fragment ->
                if (fragment is AnchorFragment) {
                    viewPager.currentItem = index
                }
            }
        }
        videoPlayer.tvChat.setOnClickListener {
            fragments.forEachIndexed { index, fragment ->
                if (fragment is PMFragment) {
                    viewPager.currentItem = index
                }
            }
        }

        setDanmuEnable(IMApp.danmuEnable())

        // All loaded data flows through these LiveData observers: roomInfo goes to setRoomInfo,
        // matchInfo to setMatch and liveInfo to setPlayBack. Each of these rebuilds the tabs, so
        // whichever arrives later replaces what an earlier one built.
        viewModel.isLoading.observe(this) {
            loadingView.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.roomInfo.observe(this) { roomInfo ->
            setRoomInfo(roomInfo)
        }
        viewModel.matchInfo.observe(this) {
            setMatch(it)
        }
        viewModel.liveInfo.observe(this) {
            setPlayBack(it)
        }
        viewModel.qrCode.observe(this) {
            if (it != null) {
                videoPlayer.ivQRCode.load(it)
            }
        }
        viewModel.living.observe(this) {
            bannerAdapter.setLive(it)
        }

        observeNewMessage()

        // Refreshes the star icon whenever the set of followed matches changes, including changes
        // made through buttonStarMatch.
        GlobalViewModel.focusMatchChanged.observe(this) {
            setStarMatch()
        }

        // Joins the chat room from the launch extras right away. The load methods join again later
        // with the group id from the server data.
        if (!chatRoomId.isNullOrEmpty()) {
            FIMManager.getInstance().joinChatRoom(chatRoomId.toInt())
        }
        // Playback launches load recorded data and skip the room and match lookups entirely.
        if (liveType == Live.TYPE_PLAYBACK) {
            viewModel.getLiveInfo(matchType, liveId)
            return
        }
        //roomId优先，其余根据matchId或者chatRoomId判断
        if (!roomId.isNullOrEmpty() && roomId != "0") {
            // An id of "0" is treated like no id. Launching with roomId "0" and matchId "57"
            // therefore falls through to getMatchInfo.
            viewModel.getRoomInfo(roomId)
        } else if (!matchId.isNullOrEmpty() && matchId != "0") {
            viewModel.getMatchInfo(matchType, matchId)
        } else {
            // With neither id, no data is requested and the screen shows only the live-list tab. A
            // chat room id in the extras marks the screen as living.
            if (!chatRoomId.isNullOrEmpty()) {
                //通过living界面进入的
                living = true
            }
            tvMarquee.gone()
            lvMarquee.gone()
            fragments.add(LivingFragment())
            titles.add(getString(R.string.tabLive))
            adapter = Adapter(supportFragmentManager, fragments)
            tabLayout.removeAllTabs()
            for (title in titles) {
                tabLayout.addTab(newTab(tabLayout, title))
            }
            viewPager.adapter = adapter
        }

    }

    /**
     * Does nothing when no alternative routes exist. show decides whether the picker opens; either
     * way its route count is refreshed from liveUrlList.
     */
    private fun changeRouter(show: Boolean) {
        if (liveUrlList.size == 0) {
            return
        }
        if (show) {
            routerLayout.visible()
        }
        routerLayout.setRouter(liveUrlList.size)
    }

    /**
     * Private-message alerts are wired only when the server config enables them (isHasPrivate ==
     * 1), and only if that config is already loaded when onCreate runs.
     */
    private fun observeNewMessage() {
        if (GlobalViewModel.serverConfig.value?.isHasPrivate == 1) {

            // Removing earlier observers first stops repeated calls from stacking duplicate
            // callbacks on the shared unread-count LiveData.
            IMApp.getUnreadCount().removeObservers(this)

            IMApp.getUnreadCount().observe(this, Observer { total ->
                if (isPicInPic()) {
                    return@Observer
                }
                // Every update with a positive total adds another private-message image to the
                // bullet layer, so each change in the unread count can add one more. Nothing is
                // added in picture-in-picture.
                if (total > 0) {
                    showPrivateChat()
                }
            })
        }
    }

    /**
     * Reads the launch extras, starts the loading overlay and schedules the server-driven jump
     * prompt. It also attaches the route, keyboard, tab and pager listeners. onCreate calls it
     * once, after setContentView.
     */
    private fun init() {
        roomId = intent.getStringExtra("roomId")

        liveType = intent.getIntExtra("liveType", 0)
        // Only custom launches take the address from the extras. Every other launch gets it from
        // the loaded room, match or playback data.
        if (liveType == Live.TYPE_CUSTOM) {
            liveUrl = intent.getStringExtra("liveUrl")
        }

        matchType = intent.getIntExtra("matchType", 1)
        matchId = intent.getStringExtra("matchId")
        chatRoomId = intent.getStringExtra("chatRoomId")
        liveId = intent.getStringExtra("live_id")

        // matchType 2 swaps in the R.mipmap.ic_basetball background; any other value keeps the
        // layout's default.
        if (matchType == 2) {
            ivBackground.setBackgroundResource(R.mipmap.ic_basetball)
        }

        // The loading overlay stays for a fixed 2000 ms whatever the stream is doing, then gives
        // way to the opening advert.
        videoLoading.visible()
        ImageLoadUtil.load(ivLoadingGif, GlobalViewModel.serverConfig.value?.live_load_img)
        BackgroundTasks.getInstance().postDelayed({
            videoLoading.gone()
            showOpenVideoAd()
        }, 2000)

        // Compares the stored total of viewing seconds with the server's live_jump_time. With 300
        // configured and 210 stored, a 90 s timer runs before the prompt. With 300 configured and
        // 320 stored, the prompt appears at once. Nothing happens unless a jump URL or a new
        // channel is configured.
        val timeVideo = Config.getInt("PLAY_TIME", 0)
        val sec = GlobalViewModel.serverConfig.value?.live_jump_time ?: 0
        val newURL = GlobalViewModel.serverConfig.value?.live_jump_url
        val msg = GlobalViewModel.serverConfig.value?.live_jump_info ?: ""

        val new_channel = GlobalViewModel.serverConfig.value?.live_jump_new_channel

        if (!newURL.isNullOrEmpty() || !new_channel.isNullOrEmpty()) {
            if (sec > timeVideo) {
                countTimer = object : CountDownTimer(((sec - timeVideo) * 1000).toLong(), 1000) {
                    override fun onTick(millisUntilFinished: Long) {}

                    override fun onFinish() {
                        // An empty new channel shows the update dialog with the jump URL and
                        // message. A non-empty channel is saved through FUIKit.saveChannel and no
                        // dialog appears.
                        if (TextUtils.isEmpty(new_channel)) {
                            UpdateDialog.show(
                                this@RoomActivity, newURL, msg,
                                getString(R.string.tip), true, ""
                            )
                        } else {
                            FUIKit.saveChannel(new_channel)
                        }
                    }
                }
                countTimer?.start()
            } else {
                // The same choice as the timer's onFinish, taken at once because the required
                // viewing time has already passed.
                if (TextUtils.isEmpty(new_channel)) {
                    UpdateDialog.show(
                        this, newURL, msg,
                        getString(R.string.tip), true, ""
                    )
                } else {
                    FUIKit.saveChannel(new_channel)
                }
            }
        }

        // Picking a route rebuilds the address from that route plus liveUrlData and assigns it to
        // liveUrl, whose setter restarts playback. The button label comes from Global.getRouter
        // for that index. Rate picks and cancels only close the panel.
        routerLayout.routerRateListener = object : RouterLayout.RouterRateListener {
            override fun onRouter(idx: Int) {
                //切换线路统计
                GlobalViewModel.logAction(6)
                liveUrl = liveUrlList[idx] + liveUrlData
                videoPlayer.changeRouter.text = Global.getRouter(idx)
                routerLayout.gone()
            }

            override fun onMovieRate(idx: Int, iconId: Int) {
                routerLayout.gone()
            }

            override fun onCancel() {
                routerLayout.gone()
            }
        }


        // Stops the player's controls from auto-hiding while the keyboard is open, and restarts
        // the hide timer when the keyboard closes.
        SoftKeyBoardUtil.addSoftKeyboardStateListener(rootView, object : SoftKeyBoardUtil.SoftKeyboardStateListener {

            override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
                videoPlayer.cancelDismissTimer()
            }

            override fun onSoftKeyboardClosed() {
                videoPlayer.startDismissTimer()
            }

        })

        // Tab clicks drive the pager, and the pager listener below drives the tabs, which keeps
        // the two in step. Selecting the groups page refreshes its conversations every time it is
        // chosen.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab.selectTab()
                if (tab != null) {
                    viewPager.currentItem = tab.position
                }
                if (fragments[tab?.position!!] is GMFragment) {
                    val gmFragment = fragments[tab.position] as GMFragment
                    gmFragment.refreshConversations()
                } else if (fragments[tab.position] is PMFragment) {
                    val pmFragment = fragments[tab.position] as PMFragment
                    // When mRoomInfo holds a room, the private page opens the chat with that
                    // room's host, keyed by the host's free_id and the user's uid. Because only
                    // setRoomInfo sets mRoomInfo, the page otherwise shows the conversation list.
                    if (mRoomInfo != null) {
                        mRoomInfo?.let { room ->
                            val chatkey: Long = FUIKit.createChatKey(room.free_id, UserData.uid)
                            pmFragment.showChatFragment(
                                chatkey,
                                room.nickname,
                                room.marqueeText?.automaticallyData
                            )
                        }
                    } else {
                        pmFragment.showConversionFragment()
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab.unSelectTab()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab.selectTab()
                if (tab != null) {
                    viewPager.currentItem = tab.position
                }
            }
        })

        // Swiping the pager selects the matching tab, which runs the tab listener above. A swipe
        // to the groups or private page therefore gets the same refresh as a tap.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tabLayout.getTabAt(position)?.select()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

    }

    /**
     * Reports leaving the room. Unless the screen is in picture-in-picture, it then remembers
     * whether video was playing and pauses it; in picture-in-picture the video keeps playing.
     */
    override fun onPause() {
        super.onPause()
        viewModel.watchLive("$userId", "out")
        if (!isPicInPic()) {
            playOnResume = videoPlayer.isInPlayingState
            videoPlayer.onVideoPause()
        }
    }

    /**
     * Only onPause sets this, and it keeps its previous value when the pause happens in
     * picture-in-picture. onResume resumes video only if it was playing at the last pause outside
     * picture-in-picture.
     */
    private var playOnResume = false
    override fun onResume() {
        super.onResume()
        viewModel.watchLive("$userId", "in")
        if (playOnResume) {
            videoPlayer.onVideoResume()
        }
    }

    /**
     * Each foreground visit is timed from here, and onStop adds it to PLAY_TIME.
     */
    override fun onStart() {
        super.onStart()
        enterTime = System.currentTimeMillis()
    }

    override fun onStop() {
        super.onStop()

        // Stops the jump countdown; it is not restarted when the screen returns.
        if (countTimer != null) {
            countTimer!!.cancel()
        }

        // Adds the seconds since this activity was last started to the stored PLAY_TIME total,
        // which init compares against live_jump_time. For example, 120 stored and started 90 s ago
        // stores 210.
        val endTime = System.currentTimeMillis()
        val timeVideo = Config.getInt("PLAY_TIME", 0)
        val timeShow = ((endTime - enterTime) / 1000).toInt()
        Config.putInt("PLAY_TIME", timeVideo + timeShow)
    }

    /**
     * Releases the player and leaves EventBus and the banner manager. After super.onDestroy it
     * reports a stay longer than ten minutes, leaves the chat room and cancels the kick-off
     * countdown.
     */
    override fun onDestroy() {
        videoPlayer.release()
        EventBus.getDefault().unregister(this)

        BannerManager.unbind()
        super.onDestroy()
        if (TimeUtil.getCurrentTime() - startTime > 600000L) {
            viewModel.userLookOrSend()
        }

        if (!chatRoomId.isNullOrEmpty()) {
            FIMManager.getInstance().quitChatRoom(chatRoomId.toInt());
        }
        if (matchInfoCountDownTimer != null) {
            matchInfoCountDownTimer?.cancel()
        }
    }

    /**
     * start posts this event before it launches a new room, so a room screen that is already open
     * finishes. The new instance registers in its own onCreate, after the post, so the event does
     * not close it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closeMe(event: CloseMe) {
        finish()
    }

    /**
     * Countdown to kick-off, shown in the score area for matches that have not started. onDestroy
     * cancels it.
     */
    private var matchInfoCountDownTimer: CountDownTimer? = null

    /**
     * Schedules the red-pack dialog for the host's chat id after the server's chat_hb_time
     * seconds. It is skipped when is_lb is 2, when SHOW_CHAT_HB is stored as true, or when the
     * delay is empty or 3 or less. A delay of "10" shows the dialog 10000 ms later, unless the
     * activity has been destroyed by then.
     */
    private fun showRedPack(chatId: Long, name: String?) {

        if (GlobalViewModel.serverConfig.value?.is_lb == 2) {
            return
        }

        if (Config.getBoolean("SHOW_CHAT_HB", false)) {
            return
        }
        val delay = GlobalViewModel.serverConfig.value?.chat_hb_time
        if (!TextUtils.isEmpty(delay) && delay.toInt() > 3) {
            val time = delay.toInt()
            BackgroundTasks.getInstance().postDelayed({
                if (!isDestroyed) {
                    RedPackDialog.show(this, chatId, name)
                }
            }, time.toLong() * 1000)
        }
    }

    /**
     * Fills the screen for a recorded match. It copies the data into the fields, plays the address
     * in movie mode and shows the match header with teams and start time. It then rebuilds the
     * tabs as optional chat, private, groups and live list. The star button is hidden for
     * playback.
     */
    private fun setPlayBack(liveInfo: Match?) {
        setStarMatch()
        if (liveInfo == null) {
            return
        }
        chatRoomId = liveInfo.groupId

        homeId = liveInfo.homeId
        homeName = liveInfo.homeName
        homeLogo = liveInfo.homeLogo

        // Assigning userId reports an "in" visit for the new host if the screen is resumed.
        userId = liveInfo.userId
        nickname = liveInfo.nickname

        matchId = matchId
        matchType = matchType

        awayId = liveInfo.awayId
        awayName = liveInfo.awayName
        awayLogo = liveInfo.awayLogo

        copyContent = liveInfo.copy_content
        freeId = liveInfo.free_id
        marqueeText = liveInfo.marqueeText
        mRoomTitle = liveInfo.roomTitle
        competitionId = liveInfo.competitionId

        // true puts the player in movie mode; the live paths in setRoomInfo and setMatch pass
        // false.
        videoPlayer.setMovie(true)

        videoPlayer.setRoomInfo(liveInfo.nickname, liveInfo.portrait, liveInfo.fansNumber)

        setOnlineNum(liveInfo.heat)

        // Starts playback through liveUrl's setter. liveUrlData is stored only afterwards, and the
        // setter does not read it.
        liveUrl = liveInfo.liveUrl + liveInfo.live_url_data
        liveUrlData = liveInfo.live_url_data

        if (liveInfo.live_url_list.isNotEmpty()) {
            liveUrlList.clear()
            liveUrlList.addAll(liveInfo.live_url_list)
        }

        // The header shows the short competition name above the start time. matchTime is
        // multiplied by 1000 before it is formatted as yyyy/MM/dd HH:mm.
        tvMatch.text = "${liveInfo.shortNameZh}\n${
            TimeFormatter.format((
                    liveInfo.matchTime * 1000L),
                    "yyyy/MM/dd HH:mm"
            )
        }"
        tvMatch.visible()
        ivHome.load(liveInfo.homeLogo)
        tvHome.text = liveInfo.homeName
        ivVisit.load(liveInfo.awayLogo)
        tvVisit.text = liveInfo.awayName
        buttonStarMatch.gone()

        GlobalViewModel.serverConfig.value?.let {
            if (!TextUtils.isEmpty(it.pmd_content)) {
                showMarquee(it.pmd_content, it.pmd_url)
            }
        }

        // Both lists, and every fragment the fragment manager holds, are dropped before the new
        // tab set is built.
        titles.clear()
        fragments.clear()

        tabLayout.removeAllTabs()
        lvAnchor.gone()

        removeAllFragment()

        // The chat tab appears only when the server enables chat, and then only if this screen has
        // a room id or the data has a group id.
        if (GlobalViewModel.serverConfig.value?.isHasChat == 1) {
            if (roomId.isNullOrEmpty()) {
                if (!liveInfo.groupId.isNullOrEmpty()) {
                    fragments.add(ChatFragment.newInstance(liveInfo.userId))
                    titles.add(getString(R.string.tabChat))
                }
            } else {
                fragments.add(ChatFragment.newInstance(liveInfo.userId))
                titles.add(getString(R.string.tabChat))
            }
        }

        // The chat key pairs the host's free_id with the current user's uid. The tab listener,
        // setRoomInfo and setMatch build the key the same way, so every private page for a host
        // uses the same key.
        val chatKey = FUIKit.createChatKey(liveInfo.free_id, UserData.uid)
        fragments.add(
            PMFragment.newInstance(
                chatKey,
                liveInfo.nickname,
                liveInfo.marqueeText?.automaticallyData
            )
        )
        titles.add(getString(R.string.tabPrivate))

        fragments.add(GMFragment.newInstance())
        titles.add(getString(R.string.room_groups))

        fragments.add(LivingFragment())
        titles.add(getString(R.string.tabLive))

        for (title in titles) {
            tabLayout.addTab(newTab(tabLayout, title))
        }

        // The adapter holds the activity's own fragments list, so later clear and add calls change
        // what it sees. A new adapter is set on every rebuild so the pager rereads the count.
        adapter = Adapter(supportFragmentManager, fragments)

        viewPager.adapter = adapter

        //添加群聊
        FIMManager.getInstance().joinChatRoom(chatRoomId.toInt())

        if (liveInfo.free_id != 0L) {
            showRedPack(liveInfo.free_id, liveInfo.nickname)
        }
    }

    /**
     * Applies a loaded room. It stores the room, copies its fields, picks the host id and shows
     * the anchor card and marquee, then branches on whether the room is broadcasting. Live rooms
     * play their address and get host-centred tabs, with match pages when a match id is present.
     * Other rooms stop playback, show the offline view and banner, and get the private, groups and
     * live-list tabs.
     */
    private fun setRoomInfo(roomInfo: RoomInfo?) {
        this.mRoomInfo = roomInfo

        if (roomInfo == null) {
            return
        }

        chatRoomId = roomInfo.groupId

        userId = roomInfo.userId
        nickname = roomInfo.nickname

        matchId = roomInfo.matchId
        matchType = roomInfo.matchType

        homeId = roomInfo.homeId
        homeName = roomInfo.homeName
        homeLogo = roomInfo.homeLogo
        awayId = roomInfo.awayId
        awayName = roomInfo.awayName
        awayLogo = roomInfo.awayLogo

        copyContent = roomInfo.copyContent
        marqueeText = roomInfo.marqueeText
        mRoomTitle = roomInfo.roomTitle
        competitionId = roomInfo.competitionId

        freeId = roomInfo.free_id

        showTabAnchor(roomInfo.nickname, roomInfo.portrait, roomInfo.desc)
        ImageLoadUtil.loadTransform(roomBg, roomInfo.roomCover)

        buttonStarMatch.gone()

        // When the room lists several host ids, each user gets one by uid modulo the list size:
        // uid 1007 with three ids picks index 2. The choice also overwrites roomInfo.free_id, so
        // the chat keys and the red pack below use the chosen id.
        roomInfo.freeIdList?.takeIf { it.isNotEmpty() }?.let {

            val index = (UserData.uid % it.size).toInt()

            freeId = it.get(index)

            roomInfo.free_id = it.get(index)
        }

        lvAnchor.gone()
        // The marquee text comes from the room itself here, while matches and playback use the
        // server config's text. An empty or missing text hides the marquee.
        if (roomInfo.marqueeText != null) {
            if (!TextUtils.isEmpty(roomInfo.marqueeText?.pmd_content)) {
                showMarquee(roomInfo.marqueeText?.pmd_content, roomInfo.marqueeText?.pmd_url)
            } else {
                lvMarquee.gone()
            }
        } else {
            lvMarquee.gone()
        }

        // A room counts as broadcasting only when both liveStatus and pushStatus are 1. Any other
        // combination takes the offline branch.
        if (roomInfo.liveStatus == 1 && roomInfo.pushStatus == 1) {
            if (!roomInfo.roomId.isNullOrEmpty()) {
                viewModel.enterRoom(roomInfo.roomId)
            }

            living = true
            titles.clear()
            fragments.clear()

            removeAllFragment()

            lvAnchor.visible()

            videoPlayer.setMovie(false)

            videoPlayer.setRoomInfo(roomInfo.nickname, roomInfo.portrait, roomInfo.fansNumber)

            setOnlineNum(roomInfo.heat)

            liveUrl = roomInfo.liveUrl + roomInfo.live_url_data
            liveUrlData = roomInfo.live_url_data

            if (roomInfo.live_url_list.isNotEmpty()) {
                liveUrlList.clear()
                liveUrlList.addAll(roomInfo.live_url_list)
            }

            if (GlobalViewModel.serverConfig.value?.isHasChat == 1) {
                if (roomInfo.roomId.isNullOrEmpty()) {
                    if (!roomInfo.groupId.isNullOrEmpty()) {
                        fragments.add(ChatFragment.newInstance(roomInfo.userId))
                        titles.add(getString(R.string.tabChat))
                    }
                } else {
                    fragments.add(ChatFragment.newInstance(roomInfo.userId))
                    titles.add(getString(R.string.tabChat))
                }
            }

            fragments.add(AnchorFragment.newInstance(roomInfo))
            titles.add(getString(R.string.tabAnchor))

            // A room tied to a match gets match pages after the host pages: live data and team
            // pages, plus analysis and index pages when the server enables them. With more than
            // four titles the bar scrolls, for example chat, host, chat-with-host, groups, match
            // and team make six.
            if (!roomInfo.matchId.isNullOrEmpty()) {
                val chatKey = FUIKit.createChatKey(roomInfo.free_id, UserData.uid)
                fragments.add(PMFragment.newInstance(chatKey, roomInfo.nickname, roomInfo.marqueeText?.automaticallyData))
                titles.add(getString(R.string.chatWithHost))

                fragments.add(GMFragment.newInstance())
                titles.add(getString(R.string.room_groups))

                fragments.add(RealtimeFragment.newRealTimeFragment(roomInfo.matchType))
                titles.add(getString(R.string.tabMatch))

                if (GlobalViewModel.serverConfig.value?.isHasAnalysis == 1) {
                    fragments.add(NAnalysisFragment.newAnalysisFragment(roomInfo.matchType))
                    titles.add(getString(R.string.tabFenXi))
                }

                if (GlobalViewModel.serverConfig.value?.isHasHistory == 1) {
                    fragments.add(IndexFootballFragment.newIndexFragment(roomInfo.matchType))
                    titles.add(getString(R.string.tabIndex))
                }

                fragments.add(TeamFragment.newTeamFragment(roomInfo.matchType))
                titles.add(getString(R.string.tabTeam))

                if (titles.size > 4) {
                    tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
                } else {
                    tabLayout.tabMode = TabLayout.MODE_FIXED
                }
            } else {
                val chatKey = FUIKit.createChatKey(roomInfo.free_id, UserData.uid)
                fragments.add(PMFragment.newInstance(chatKey, roomInfo.nickname, roomInfo.marqueeText?.automaticallyData))
                titles.add(getString(R.string.tabPrivate))

                fragments.add(GMFragment.newInstance())
                titles.add(getString(R.string.room_groups))

                fragments.add(LivingFragment())
                titles.add(getString(R.string.tabLive))

                lvAnchor.gone()
                tabLayout.tabMode = TabLayout.MODE_FIXED
            }

        } else {
            // Offline rooms get a null liveUrl, which pauses and hides the player through its
            // setter, and the route list is emptied so the route picker stays closed. getLiving is
            // then called; the living observer in onCreate passes that LiveData's values to the
            // banner.
            liveUrl = null
            liveUrlList.clear()
            lvAnchor.gone()
            offlineView.visible()
            bannerAdapter.setRoomInfo(roomInfo)

            viewModel.getLiving()
            val chatKey = FUIKit.createChatKey(roomInfo.free_id, UserData.uid)
            fragments.add(PMFragment.newInstance(chatKey, roomInfo.nickname, roomInfo.marqueeText?.automaticallyData))
            titles.add(getString(R.string.tabPrivate))

            fragments.add(GMFragment.newInstance())
            titles.add(getString(R.string.room_groups))

            fragments.add(LivingFragment())
            titles.add(getString(R.string.tabLive))
            tabLayout.tabMode = TabLayout.MODE_FIXED
        }

        // The tabs are rebuilt from titles only after both branches finish, so the tab bar and the
        // pager come from the same lists.
        tabLayout.removeAllTabs()
        for (title in titles) {
            tabLayout.addTab(newTab(tabLayout, title))
        }

        adapter = Adapter(supportFragmentManager, fragments)


        viewPager.adapter = adapter

        //添加群聊
        FIMManager.getInstance().joinChatRoom(chatRoomId.toInt())

        if (roomInfo.free_id != 0L) {
            showRedPack(roomInfo.free_id, roomInfo.nickname)
        }

    }

    /**
     * Applies a loaded match. Besides copying the shared fields and starting playback, it shows
     * either the kick-off countdown or the current status and score. It then builds tabs by type
     * and live state: types 1 and 2 get host and match pages while live, and private, groups and
     * live-list pages otherwise. Every other type gets private, groups and live list.
     */
    private fun setMatch(match: Match?) {

        // The star icon is refreshed even when match is null.
        setStarMatch()

        if (match == null) {
            return
        }

        chatRoomId = match.groupId

        homeId = match.homeId
        homeName = match.homeName
        homeLogo = match.homeLogo

        userId = match.userId
        nickname = match.nickname

        matchId = matchId
        matchType = matchType

        awayId = match.awayId
        awayName = match.awayName
        awayLogo = match.awayLogo

        copyContent = match.copy_content
        freeId = match.free_id
        marqueeText = match.marqueeText
        mRoomTitle = match.roomTitle
        competitionId = match.competitionId

        videoPlayer.setMovie(false)
        videoPlayer.setRoomInfo(match.nickname, match.portrait, match.fansNumber)

        setOnlineNum(match.heat)

        liveUrl = match.liveUrl + match.live_url_data
        liveUrlData = match.live_url_data

        if (match.live_url_list.isNotEmpty()) {
            liveUrlList.clear()
            liveUrlList.addAll(match.live_url_list)
        }

        tvMatch.text = "${match.shortNameZh}\n${
            TimeFormatter.format((
                    match.matchTime * 1000L),
                    "yyyy/MM/dd HH:mm"
            )
        }"
        tvMatch.visible()
        ivHome.load(match.homeLogo)
        tvHome.text = match.homeName
        ivVisit.load(match.awayLogo)
        tvVisit.text = match.awayName
        buttonStarMatch.gone()

        // time is the gap in ms between kick-off and now. With kick-off 90 s away, the score area
        // shows the formatted 90 s at once and then counts down every second; with less than one
        // second left, no timer starts. The star button shows only for matches that have not
        // started.
        if (match.notStarted()) {
            setStatus(getString(R.string.startTime))
            var time: Long = match.matchTime * 1000L - TimeUtil.getCurrentTime()
            if (time > 1000) {
                matchInfoCountDownTimer = object : CountDownTimer(time, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        time = millisUntilFinished
                        setScore(TimeFormatter.intToTime((time / 1000).toInt()))
                    }

                    override fun onFinish() {}
                }
                matchInfoCountDownTimer?.start()
                setScore(TimeFormatter.intToTime((time / 1000).toInt()))
            }
            buttonStarMatch.visible()
        } else if (match.living()) {
            setStatus("${match.getStatus()} ${match.show_time}")
            setScore(match.score)
        } else if (match.finished()) {
            setStatus(match.getStatus())
            setScore(match.score)
        } else {
            setStatus(match.getStatus())
            setScore(match.score)
        }

        GlobalViewModel.serverConfig.value?.let {
            if (!TextUtils.isEmpty(it.pmd_content)) {
                showMarquee(it.pmd_content, it.pmd_url)
            }
        }

        titles.clear()
        fragments.clear()

        // living follows the match state and chooses the tab set below.
        living = match.living()

        removeAllFragment()

        if (GlobalViewModel.serverConfig.value?.isHasChat == 1) {
            if (roomId.isNullOrEmpty()) {
                if (!match.groupId.isNullOrEmpty()) {
                    fragments.add(ChatFragment.newInstance(match.userId))
                    titles.add(getString(R.string.tabChat))
                }
            } else {
                fragments.add(ChatFragment.newInstance(match.userId))
                titles.add(getString(R.string.tabChat))
            }
        }

        // Index of the tab selected after the rebuild; it stays 0 unless the match is not live.
        // For a match that is not live, with chat enabled and a free_id, the tabs are chat,
        // private, groups and live list, so index 2 picks groups. Without the chat tab, index 2
        // picks the live list.
        var chooseIndex = 0

        if (matchType == 2 || matchType == 1) {
            if (living) {
                fragments.add(AnchorFragment.newInstance(match))
                titles.add(getString(R.string.tabAnchor))

                val chatKey = FUIKit.createChatKey(match.free_id, UserData.uid)
                fragments.add(PMFragment.newInstance(chatKey, match.nickname, match.marqueeText?.automaticallyData))
                titles.add(getString(R.string.chatWithHost))

                fragments.add(GMFragment.newInstance())
                titles.add(getString(R.string.room_groups))

                fragments.add(RealtimeFragment.newRealTimeFragment(matchType))
                titles.add(getString(R.string.tabMatch))

                if (GlobalViewModel.serverConfig.value?.isHasAnalysis == 1) {
                    fragments.add(NAnalysisFragment.newAnalysisFragment(matchType))
                    titles.add(getString(R.string.tabFenXi))
                }

                if (GlobalViewModel.serverConfig.value?.isHasHistory == 1) {
                    fragments.add(IndexFootballFragment.newIndexFragment(matchType))
                    titles.add(getString(R.string.tabIndex))
                }

                fragments.add(TeamFragment.newTeamFragment(matchType))
                titles.add(getString(R.string.tabTeam))

                for (title in titles) {
                    tabLayout.addTab(newTab(tabLayout, title))
                }

                showTabAnchor(match.nickname, match.portrait, match.desc)
                lvAnchor.visible()

                if (tabLayout.tabCount > 4) {
                    tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
                } else {
                    tabLayout.tabMode = TabLayout.MODE_FIXED
                }

            } else {
                // The private tab is added only for a positive free_id.
                if (match.free_id > 0) {
                    val chatKey = FUIKit.createChatKey(match.free_id, UserData.uid)
                    fragments.add(PMFragment.newInstance(chatKey, match.nickname, match.marqueeText?.automaticallyData))
                    titles.add(getString(R.string.tabPrivate))
                }

                fragments.add(GMFragment.newInstance())
                titles.add(getString(R.string.room_groups))

                fragments.add(LivingFragment())
                titles.add(getString(R.string.tabLive))

                tabLayout.tabMode = TabLayout.MODE_FIXED
                lvAnchor.gone()
                chooseIndex = 2
            }
        } else {
            val chatKey = FUIKit.createChatKey(match.free_id, UserData.uid)
            fragments.add(PMFragment.newInstance(chatKey, match.nickname, match.marqueeText?.automaticallyData))
            titles.add(getString(R.string.tabPrivate))

            fragments.add(GMFragment.newInstance())
            titles.add(getString(R.string.room_groups))

            fragments.add(LivingFragment())
            titles.add(getString(R.string.tabLive))

            for (title in titles) {
                tabLayout.addTab(newTab(tabLayout, title))
            }

            lvAnchor.gone()
            tabLayout.tabMode = TabLayout.MODE_FIXED

        }


        adapter = Adapter(supportFragmentManager, fragments)

        // Whatever tabs the branches added, the bar is cleared and rebuilt from titles here, so it
        // always matches the fragments given to the adapter.
        tabLayout.removeAllTabs()
        for (title in titles) {
            tabLayout.addTab(newTab(tabLayout, title))
        }

        viewPager.adapter = adapter

        ///添加群聊
        FIMManager.getInstance().joinChatRoom(chatRoomId.toInt())

        if (match.free_id != 0L) {
            showRedPack(match.free_id, match.nickname)
        }

        // Selecting the chosen tab runs the tab listener, which moves the pager and refreshes that
        // page. getTabAt returns null when there are fewer tabs than the index.
        val tab = tabLayout.getTabAt(chooseIndex)
        if (tab != null) {
            tab?.select()
        }

    }

    /**
     * Removes every fragment the activity's fragment manager holds, committing at once, even after
     * state has been saved. FragmentPagerAdapter looks up existing fragments by tag for each
     * position, so without this step the pager would reattach the old pages instead of the new
     * ones. It removes all of the manager's fragments, not only the pager's.
     */
    private fun removeAllFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in supportFragmentManager.fragments) {
            transaction.remove(fragment)
        }
        transaction.commitNowAllowingStateLoss()
    }

    /**
     * Fills the anchor card in the header and points the card and its chat button at the host and
     * private pages. As with the player's buttons, nothing moves if the current tab set lacks that
     * page.
     */
    private fun showTabAnchor(nick: String?, portrait: String?, desc: String?) {
        imgAnchor.load(portrait)
        tvAnchorName.text = nick
        tvFansNum.text = desc
        lvAnchor.setOnClickListener {
            fragments.forEachIndexed { index, fragment ->
                if (fragment is AnchorFragment) {
                    viewPager.currentItem = index
                }
            }
        }
        tvChat.setOnClickListener {
            fragments.forEachIndexed { index, fragment ->
                if (fragment is PMFragment) {
                    viewPager.currentItem = index
                }
            }
        }
    }

    fun setStatus(status: String?) {
        tvStatus.text = status
    }

    /**
     * An empty score hides the score text and shows the VS mark. A score hides VS with invisible,
     * so VS keeps its space in the layout.
     */
    fun setScore(score: String?) {
        if (score.isNullOrEmpty()) {
            tvScore.gone()
            ivVs.visible()
        } else {
            tvScore.text = score
            tvScore.visible()
            ivVs.invisible()
        }
    }

    /**
     * The marquee shows only when the server config is loaded and its showAds() returns true;
     * otherwise it is hidden. If adverts are allowed but the content is empty, the marquee is left
     * as it was. Tapping it opens pmd_url.
     */
    private fun showMarquee(pmd_content: String?, pmd_url: String?) {
        GlobalViewModel.serverConfig.value?.let {
            if (!it.showAds()) {
                lvMarquee.gone()
                return
            }
            if (!TextUtils.isEmpty(pmd_content)) {
                lvMarquee.visible()
                tvMarquee.visible()
                tvMarquee.text = pmd_content
                tvMarquee.setOnClickListener {
                    //跑马灯统计
                    GlobalViewModel.logAction(5)
                    FIMUtils.openUrl(it.context, pmd_url)
                }
            }
        }
    }

    /**
     * The icon tracks whether the match in viewModel.matchInfo is followed.
     */
    private fun setStarMatch() {
        buttonStarMatch.setImageResource(
            if (GlobalViewModel.isFocusMatch(viewModel.matchInfo.value))
                R.mipmap.ic_collected
            else
                R.mipmap.ic_collect
        )
    }

    /**
     * Back is resolved in order. A locked player ignores it, and landscape returns to portrait.
     * Otherwise the stored SHOW_SMALL_VIDEO choice decides: 1 tries picture-in-picture and closes
     * if that fails, any other non-zero value closes straight away, and 0 shows the yes/no dialog,
     * which stores 1 or 2.
     */
    override fun onBackPressed() {
        if (videoPlayer.isLock()) {
            return
        }
        if (orientationUtils.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            videoPlayer.fullscreenButton.performClick()
            return
        }
        val showSmallVideo = Config.getInt("SHOW_SMALL_VIDEO", 0)
        if (showSmallVideo != 0) {
            if (showSmallVideo != 1 || !minimize()) {
                // Before leaving, the player callbacks are cleared and ClosePlay is posted to its
                // subscribers.
                videoPlayer.setVideoAllCallBack(null)
                EventBus.getDefault().post(ClosePlay)
                super.onBackPressed()
            }
            return
        }

        NAskDialog.showDailog(
            this, getString(R.string.tip),
            getString(R.string.openSmallVideoTips),
            getString(R.string.yes),
            getString(R.string.no), object : NAskDialog.Callback {
                override fun onPositive() {
                    Config.putInt("SHOW_SMALL_VIDEO", 1)
                    if (minimize()) {
                        return
                    }
                    videoPlayer.setVideoAllCallBack(null)
                    EventBus.getDefault().post(ClosePlay)
                    finish()
                }

                override fun onNegative() {
                    Config.putInt(
                        "SHOW_SMALL_VIDEO",
                        2
                    )
                    videoPlayer.setVideoAllCallBack(null)
                    EventBus.getDefault().post(ClosePlay)
                    finish()
                }

            })


    }

    /**
     * Picture-in-picture needs API 26 (O); earlier versions always report false.
     */
    private fun isPicInPic(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode
    }

    /**
     * Returns true once picture-in-picture has been requested. It returns false below API 26 or on
     * devices without the feature, and callers then close the screen. Fullscreen is exited first
     * through the fullscreen button, and the small window uses a 16:9 aspect ratio.
     */
    private fun minimize(): Boolean {
        if (videoPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                return false
            }
            if (videoPlayer.isIfCurrentIsFullscreen) {
                videoPlayer.fullscreenButton.performClick()
            }
            val builder = PictureInPictureParams.Builder()
            builder.setAspectRatio(Rational(16, 9)).build()
            enterPictureInPictureMode(builder.build())
            return true
        }
        return false
    }

    /**
     * Entering picture-in-picture hides the controls and the header and registers a receiver for
     * media_control broadcasts; leaving shows them again and unregisters it. While the receiver is
     * registered, control_type 1 starts playback, 2 pauses it, and any other value is ignored.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        videoPlayer.setPictureInPicture(isInPictureInPictureMode)
        if (isInPictureInPictureMode) {
            videoPlayer.hideController()
            lvHeader.gone()
            mReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (intent == null || ACTION_MEDIA_CONTROL != intent.action) {
                        return
                    }
                    val controlType = intent.getIntExtra(EXTRA_CONTROL_TYPE, 0)
                    if (controlType == CONTROL_TYPE_PLAY) {
                        videoPlayer.startPlayLogic()
                    } else if (controlType == CONTROL_TYPE_PAUSE) {
                        videoPlayer.onVideoPause()
                    }
                }
            }
            registerReceiver(mReceiver, IntentFilter(ACTION_MEDIA_CONTROL))
        } else {
            videoPlayer.showController()
            unregisterReceiver(mReceiver)
            lvHeader.visible()
            mReceiver = null
        }
    }

    /**
     * Shows a chat-room advert only for this room. The event's roomKey must equal chatRoomId as a
     * number, private messaging must be enabled and adType must be 2; anything else is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdMessageEvent(messageEvent: AdMessageEvent) {
        if (!chatRoomId.isNullOrEmpty() && chatRoomId.toInt() == messageEvent.roomKey) {
            if (GlobalViewModel.serverConfig.value?.isHasPrivate == 1) {
                if (messageEvent.messageAd.adType == 2) {
                    adLayout.visible()
                    adLayout.setAdImg(messageEvent.messageAd.img)
                    adLayout.setTime(messageEvent.messageAd.time, messageEvent.messageAd.dao)

                    adLayout.setOnClickListener {
                        FIMUtils.openUrl(it.context, messageEvent.messageAd.url)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFadeInMessageEvent(messageEvent: FadeInMessageEvent) {
        // getOtherId works out the other participant from the chat key and the current uid. The
        // result is compared with freeId, the host id set by the load methods.
        val chatKey = messageEvent.message.chatkey
        val otherId = FIMUtils.getOtherId(chatKey, UserData.uid)
        // A message from this room's host switches to the private-chat page. Messages from anyone
        // else open a separate chat screen.
        if (otherId.toLong() == freeId) {
            fragments.indexOfFirst { it is PMFragment }.let { if (it >= 0) viewPager.currentItem = it }
        } else {
            ChatActivity.chat(this, chatKey, messageEvent.message.nickname)

            FIMManager.getInstance().getUserInfo("", otherId, 0, 0)
        }
    }

    /**
     * Set once the opening advert has been handled, so a second call does nothing. It stays false
     * while the server config is missing.
     */
    private var showAd = false
    private fun showOpenVideoAd() {
        if (showAd) {
            return
        }
        if (isDestroyed) {
            return
        }
        val serverConfig = GlobalViewModel.serverConfig.value
        if (serverConfig != null) {
            // The flag is set even when no advert image is configured, so the advert then counts
            // as handled. openad_time is passed as both values to setTime.
            showAd = true
            if (serverConfig.openad_img.isNotEmpty()) {
                adLayout.visible()
                adLayout.setAdImg(serverConfig.openad_img)
                adLayout.setTime(serverConfig.openad_time, serverConfig.openad_time)

                adLayout.setOnClickListener {
                    FIMUtils.openUrl(it.context, serverConfig.openad_url)
                }
            }
        }
    }

    /**
     * Portrait layout: the in-player anchor bar, bullet input and back buttons hide, the header
     * and black status bar return, the player shrinks to wrap-content height, and swipe-back is
     * turned on again.
     */
    private fun setPortrait() {
        videoPlayer.lvInputDanmu.invisible()
        videoPlayer.backButton.gone()
        videoPlayer.errorBackButton.gone()
        videoPlayer.lvAnchor.gone()
        statusBar.visible()
        lvHeader.visible()
        BarUtils.setStatusBarVisibility(this, true)
        BarUtils.setStatusBarLightMode(this, false)
        BarUtils.setStatusBarColor(window, resources.getColor(R.color.black))
        videoPlayer.setIfCurrentIsFullscreen(false)
        // The layout params are reassigned rather than only edited, so the container lays out
        // again with the new height.
        playerContainer.layoutParams.let {
            playerContainer.layoutParams = it.apply {
                height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            }
        }
        swipeBackLayout.setEnableGesture(true)
    }

    /**
     * Landscape layout: header and status bar hide, the in-player controls show and the player
     * fills the screen. Swipe-back is turned off, so horizontal swipes over the video cannot close
     * the activity.
     */
    private fun setLandscape() {
        statusBar.gone()
        lvHeader.gone()
        videoPlayer.lvAnchor.visible()
        videoPlayer.lvInputDanmu.visible()
        videoPlayer.backButton.visible()
        videoPlayer.errorBackButton.visible()
        BarUtils.setStatusBarVisibility(this, false)
        videoPlayer.setIfCurrentIsFullscreen(true)
        playerContainer.layoutParams.let {
            playerContainer.layoutParams = it.apply {
                height = ConstraintLayout.LayoutParams.MATCH_PARENT
            }
        }
        swipeBackLayout.setEnableGesture(false)
        GlobalViewModel.logAction(23)
    }

    /**
     * Entry point for view clicks, also used by the companion helpers. It goes through
     * onBackPressed, so the lock, orientation and minimize rules still apply.
     */
    fun back(view: View) {
        onBackPressed()
    }

    /**
     * Forwards a gift notice to the reward list's adapter.
     */
    fun onGiftNotice(giftNotice: GroupNotice.GiftNotice?) {
        rewardAdapter.onGiftNotice(giftNotice)
    }

    fun setOnlineNum(heat: Int) {
    }

    /**
     * Bullet comments are dropped while in picture-in-picture.
     */
    fun showBulletChat(text: String?) {
        if (isPicInPic()) {
            return
        }
        danmuLayout.addDanmu(text)
    }

    /**
     * Adds a 170 x 35 dp private-message image to the bullet layer; tapping it opens the message
     * list.
     */
    private fun showPrivateChat() {
        if (isPicInPic()) {
            return
        }
        danmuLayout.addImageDanmu(
            R.mipmap.icon_private_msg,
            getDimen(R.dimen.dp170),
            getDimen(R.dimen.dp35)
        ).setOnClickListener { MessageFragment.start(it.context) }
    }

    /**
     * Applies the bullet setting to the layer and the switch icon only. The stored preference is
     * written by the switch's click listener.
     */
    private fun setDanmuEnable(enable: Boolean) {
        danmuLayout.setEnabled(enable)
        videoPlayer.danmuSwitch.setImageResource(if (enable) {
            R.mipmap.ic_danmu_on
        } else {
            R.mipmap.ic_danmu_off
        })
    }

    /**
     * Pager adapter over the activity's fragments list. It reads the list live, so the load
     * methods set a new adapter on the pager whenever they change the list.
     */
    class Adapter(
        manager: FragmentManager,
        private val fragments: ArrayList<Fragment>
    ) : FragmentPagerAdapter(manager) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * With an empty body, pages that scroll out of range are not detached, so each page stays
         * attached once it has been created.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        }
    }

    /**
     * Event object that start posts and closeMe handles.
     */
    object CloseMe

    companion object {
        fun onRoomClick(activity: RoomActivity, view: View) = activity.back(view)

        fun onActivityTap(activity: RoomActivity, view: View) = activity.back(view)

        fun onServerConfigClick(config: ServerConfig, view: View) = FIMUtils.openUrl(view.context, config.openad_url)

        /**
         * Opens a room screen, and does nothing when the server config hides all live content.
         * Otherwise CloseMe closes any open room screen, and the ids go in as extras; roomId is
         * sent as a string because init reads it with getStringExtra. The activity starts in a new
         * task, so a context that is not an activity can launch it.
         */
        fun start(
            context: Context,
            roomId: Int? = null,
            liveUrl: String? = null,
            matchId: String? = null,
            matchType: Int? = 1,
            chatRoomId: String? = null,
            liveType: Int? = 0,
            liveId: String? = ""
        ) {
            if (GlobalViewModel.serverConfig.value?.hideAllLive() == true) {
                return
            }
            EventBus.getDefault().post(CloseMe)
            Intent(context, RoomActivity::class.java).apply {
                putExtra("roomId", roomId?.toString())
                putExtra("liveUrl", liveUrl)
                putExtra("matchType", matchType)
                putExtra("matchId", matchId)
                putExtra("chatRoomId", chatRoomId)
                putExtra("live_id", liveId)
                putExtra("liveType", liveType)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.also { context.startActivity(it) }
        }

        /**
         * Unpacks a Live item into the full start call; a null item starts nothing.
         */
        fun start(
            context: Context,
            live: Live?
        ) {
            live?.apply {
                start(
                    context, roomId, liveUrl, matchId,
                    matchType, groupId, liveType, live_id
                )
            }
        }
    }
}
