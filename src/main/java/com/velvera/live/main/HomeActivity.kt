/*
 * Hosts the main screen: a tab bar over a pager that cannot be swiped, with pages chosen from the
 * server config, plus dialogs and floating prompts driven by bus events. onCreate waits for
 * GlobalViewModel.serverConfig. initFragment then sets the adapter's fragments and adds tabs in
 * the same order, so a tab's position matches its page index. A tab selection runs through
 * onTabSelected, which moves the pager, refreshes any ChannelFragment, publishes the tab to
 * GlobalViewModel and posts a PageEvent. EventBus, IMApp, GlobalViewModel and ScanQRCode are
 * hooked up in onCreate and released in onDestroy.
 */
package com.velvera.live.main

import android.animation.ObjectAnimator
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.solrenor.im.IMApp
import com.solrenor.im.common.ModalDialog
import com.solrenor.im.common.NAskDialog
import com.solrenor.im.common.ScanQRCode
import com.solrenor.im.conversion.MessageFragment
import com.solrenor.im.login.LoginActivity
import com.solrenor.lib.BackgroundTasks
import com.solrenor.lib.FUIKit
import com.solrenor.lib.activity.WebActivity
import com.solrenor.lib.event.ChatMessageEvent
import com.solrenor.lib.event.GoMainEvent
import com.solrenor.lib.event.MainTabEvent
import com.solrenor.lib.event.MessageEdit
import com.solrenor.lib.event.MessageNoAll
import com.solrenor.lib.event.MessageReadAll
import com.solrenor.lib.event.MessageSelectAll
import com.solrenor.lib.event.MsgBoxNty
import com.solrenor.lib.event.RemovePlayEvent
import com.solrenor.lib.utils.Config
import com.google.android.material.tabs.TabLayout
import com.velvera.base.activity.BaseActivity
import com.velvera.base.event.TokenExpireEvent
import com.velvera.base.util.App
import com.velvera.base.util.gone
import com.velvera.base.util.inflate
import com.velvera.base.util.startActivity
import com.velvera.base.util.visible
import com.velvera.base.widget.DisableScrollViewPager
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.WebUtil
import com.velvera.live.common.DomainDialog
import com.velvera.live.common.UpdateDialog
import com.velvera.live.common.WelfareDialog
import com.velvera.live.entity.User
import com.velvera.live.entity.ViewPagerFragment
import com.velvera.live.event.ChangeVersion
import com.velvera.live.event.FloatPermission
import com.velvera.live.event.LoginEvent
import com.velvera.live.event.LoginFreeLanEvent
import com.velvera.live.event.PageEvent
import com.velvera.live.event.UpdateChannelEvent
import com.velvera.live.main.chat.ChatFriendFragment
import com.velvera.live.main.home.HomeFragment
import com.velvera.live.main.home.news.NewsListFragment
import com.velvera.live.main.mine.MMineFragment
import com.velvera.live.main.schedule.ScheduleFragment
import com.velvera.live.main.schedule.match.MessageFloatingService
import com.velvera.live.main.schedule.setting.MatchSetting
import com.velvera.live.remoteplay.RemotePlayDialog
import com.velvera.live.widget.FloatWelfare
import com.velvera.net.retrofit.RetrofitManager
import com.velvera.player.useExoPlayer
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers itself as the listener of its own tab layout and pager, so taps on tabs drive the
 * pager and page changes come back here.
 */
class HomeActivity : BaseActivity<MainViewModel>(), TabLayout.OnTabSelectedListener,
    ViewPager.OnPageChangeListener {

    /**
     * Views inside the custom view of the tab at messageIndex; they stay null until setMessage
     * finds them, and every badge call is null-safe.
     */
    private var badge: View? = null
    private var tvUnread: TextView? = null

    /**
     * Pages are supplied as a whole array through the fragments setter and never added one by one.
     */
    class Adapter(private val fm: FragmentManager) : FragmentPagerAdapter(fm) {
        var fragments: Array<Fragment>? = null
            set(value) {
                // The pager would reattach the earlier pages (or those restored with the activity)
                // by their tags instead of the new ones.
                fm.beginTransaction().apply { fm.fragments.filter { it.id == R.id.viewPager }.forEach { remove(it) } }
                    .commitNowAllowingStateLoss()
                // The field is assigned only after the old pages are gone, so the rebuild
                // triggered next sees only the new array.
                field = value
                notifyDataSetChanged()
            }

        override fun getItem(position: Int): Fragment {
            // getCount is 0 while fragments is null, so the pager asks for an item only once an
            // array is set; the position must be below its size.
            return fragments?.get(position)!!
        }

        // Forces the pager to rebuild its pages whenever the fragments change
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun getCount(): Int {
            return fragments?.size ?: 0
        }


        // Pages are kept alive; nothing is destroyed here
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        }
    }

    /**
     * True for 1500 ms after a first back press; a second press inside that window really leaves.
     */
    private var exit = false

    /**
     * Index of the tab that carries the unread badge; only the four-tab layout sets it, to 2.
     */
    private var messageIndex = 0
    /**
     * Binds the badge to the views of the tab at this index (again after the tabs were rebuilt).
     */
    private fun setMessageIndex(messageIndex: Int) {
        this.messageIndex = messageIndex
        setMessage()
    }

    /**
     * Lazy so the adapter is created with the activity's own fragment manager, after the activity
     * exists.
     */
    private val adapter by lazy { Adapter(supportFragmentManager) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarLightMode(this, true)
        BarUtils.setStatusBarColor(this, ColorUtils.getColor(R.color.transparent), true)
        setContentView(R.layout.activity_main)
        // Registered before any setup that can post events; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this)
        useExoPlayer()
        GlobalViewModel.register()
        tabLayout.addOnTabSelectedListener(this)
        viewPager.addOnPageChangeListener(this)
        // Swiping is off, so pages change only through tabs or select().
        viewPager.scrollable = false
        viewPager.adapter = adapter
        // The IM layer is pointed at the same host as the REST client before its listener starts.
        IMApp.setHOST(RetrofitManager.HOST)
        IMApp.registerListener()
        // The scanner is bound to this activity; onActivityResult forwards its results and
        // onDestroy removes its listener.
        ScanQRCode.getInstance().setActivity(this)
        ScanQRCode.getInstance().addListener()
        GlobalViewModel.getNoticeConfig(this)
        // The invite widget starts hidden in both branches; only the non-web build gets the
        // handlers that open the invite and activity pages.
        if (isWeb) {
            gone(welfareInvite)
        } else {
            gone(welfareInvite)
            welfareInvite.setOnClickListener(object : FloatWelfare.OnClickListener {
                override fun onInvite() {
                    WebActivity.start(this@HomeActivity, WebUtil.getUrl("invitef"))
                }

                override fun onWelfare() {
                    WebActivity.start(this@HomeActivity, WebUtil.getUrl("activity"))
                }


            })
        }
        cbSelectAll.setOnClickListener {
            // Posts the checkbox state as it is after the click, for the message list to mirror.
            EventBus.getDefault().post(MessageSelectAll.getInstance(cbSelectAll.isChecked))
        }
        tvAllRead.setOnClickListener {
            EventBus.getDefault().post(MessageReadAll.getInstance())
        }
        // With no config yet, the observer runs initFragment each time the config is emitted, so a
        // later config change rebuilds the tabs.
        if (GlobalViewModel.serverConfig.value == null) {
            GlobalViewModel.serverConfig.observe(this) {
                initFragment()
            }
            GlobalViewModel.requestServerConfig()
        } else {
            initFragment()
        }

        with(viewModel) {
            loginSuccess.observe(this@HomeActivity) {
                IMApp.refresh()
            }
        }
        // Any change in the IM unread count recomputes the badge, which also adds the friend
        // unread count.
        IMApp.unreadCount.observe(this) { setUnreadCount() }
        GlobalViewModel.isMaintain().observe(this) { it ->
            if (it != null && it.withdrawal == 1) {
                val intent = Intent(this, MaintainActivity::class.java)
                intent.putExtra("withdrawal", 1)
                startActivity(intent)
                finish()
            }
        }
        // Only after the activity is recreated: one second later the pager goes back to the first
        // page.
        if (savedInstanceState != null) {
            BackgroundTasks.getInstance().postDelayed({
                viewPager.setCurrentItem(0, true)
                viewPager.invalidate()
            }, 1000)
        }


    }


    private fun initFragment() {
        // Runs only with a loaded config; the observer in onCreate calls it again once one
        // arrives.
        val config = GlobalViewModel.serverConfig.value ?: return
        // Maintenance mode ends this screen before any tab is built.
        if (config.isMaintain == 1) {
            startActivity(this, MaintainActivity::class.java)
            finish()
            return
        }

        // An iconIndex of 0 leaves the launcher icon untouched.
        if (config.iconIndex != 0) {
            setIcon(config.iconIndex)
        }

        // The jump is considered when either a jump URL or a new channel is configured.
        if (config.live_jump_url.isNotEmpty() || config.live_jump_new_channel.isNotEmpty()) {
            val time = Config.getInt("PLAY_TIME", 0)
            val requestTime = config.live_jump_time
            val jumpUrl = config.live_jump_url
            val jumpInfo = config.live_jump_info
            val jumPackage = config.live_jump_bao
            val newChannel = config.live_jump_new_channel
            // The stored PLAY_TIME must reach the server's threshold, e.g. a stored 5 against a
            // live_jump_time of 3 passes, while 2 does not.
            if (time >= requestTime) {
                // A configured new channel only saves the channel; it takes precedence over
                // launching or downloading the other package.
                if (TextUtils.isEmpty(newChannel)) {
                    if (App.checkAppInstalled(this, jumPackage)) {
                        // If the package launches, a modal keeps pointing the user to it; if it is
                        // missing or will not launch, the update dialog offers jumpUrl.
                        if (App.launchApp(this, jumPackage)) {
                            showModal(jumpInfo, jumPackage)
                        } else {
                            UpdateDialog.show(
                                this,
                                jumpUrl,
                                jumpInfo,
                                getString(R.string.tip),
                                true,
                                ""
                            )
                        }
                    } else {
                        UpdateDialog.show(
                            this,
                            jumpUrl,
                            jumpInfo,
                            getString(R.string.tip),
                            true,
                            ""
                        )
                    }
                } else {
                    FUIKit.saveChannel(newChannel)
                }
            }
        }

        IMApp.allowGuest = config.openguest == 1

        // Starts an IM login when no login info is held, e.g. on a first launch.
        if (User.loginInfo == null) {
            IMApp.login(this)
        }
        // Tabs are cleared before being rebuilt, so a repeated config emission does not stack
        // tabs.
        tabLayout.removeAllTabs()
        GlobalViewModel.defaultIndex = 0
        // Each icon is named after its drawable; the tabs below use them under other titles.
        @DrawableRes val scheduleIcon: Int = R.drawable.selector_main_tab_schedule
        @DrawableRes val liveIcon: Int = R.drawable.selector_main_tab_live
        @DrawableRes val subscribeIcon: Int = R.drawable.selector_main_tab_subscribe
        @DrawableRes val mineIcon: Int = R.drawable.selector_main_tab_mine


        // The fragments are set before the tabs are added, because adding the first tab selects it
        // and onTabSelected moves the pager to that page.
        if (config.hideAllLive()) {
            // Three pages with no chat page, so no badge tab is bound here.
            adapter.fragments =
                arrayOf(NewsListFragment(false), ScheduleFragment(), MMineFragment())
            tabLayout.addTab(newTab(liveIcon, R.string.information))
            tabLayout.addTab(newTab(subscribeIcon, R.string.statusTabSchedule))
            tabLayout.addTab(newTab(mineIcon, R.string.mine))
        } else {
            // Four pages; the third is the chat page, which is why setMessageIndex(2) follows.
            adapter.fragments =
                arrayOf(HomeFragment(), ScheduleFragment(), ChatFriendFragment(), MMineFragment())
            tabLayout.addTab(newTab(liveIcon, R.string.information))
            tabLayout.addTab(newTab(subscribeIcon, R.string.statusTabSchedule))
            tabLayout.addTab(newTab(scheduleIcon, R.string.home))
            tabLayout.addTab(newTab(mineIcon, R.string.mine))
            setMessageIndex(2)
        }

        // The welfare dialog is offered only when is_lb is 1 outside the web build; the invite
        // widget stays hidden either way.
        if (config.is_lb == 1 && !isWeb) {
            showWelfareDialog(config.home_red_url, config.home_red_img)
            gone(welfareInvite)
        } else {
            gone(welfareInvite)
        }

        // defaultIndex was just reset to 0, so the first tab is selected.
        select(GlobalViewModel.defaultIndex)
        // A non-empty foreverUrl is shown in its own dialog after the tabs are ready.
        if (config.foreverUrl.isNotEmpty()) {
            DomainDialog.show(this, config.foreverUrl)
        }
    }

    /**
     * Confirming launches the package again and reopens this same modal, so it comes back after
     * every confirmation.
     */
    fun showModal(jumpInfo: String, jumPackage: String) {
        ModalDialog.showModal(this, jumpInfo, object : ModalDialog.Callback {
            override fun onPositive() {
                App.launchApp(this@HomeActivity, jumPackage)
                showModal(jumpInfo, jumPackage)
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the selected tab under "tabIndex" before the base class writes its state.
        outState.putInt("tabIndex", tabLayout.selectedTabPosition)
        super.onSaveInstanceState(outState)
    }

    private fun setMessage() {
        // Without a config, or when all_chat is 2, the badge views are not bound and keep their
        // earlier values.
        val config = GlobalViewModel.serverConfig.value ?: return
        if (config.all_chat == 2) return
        // A tab without a custom view leaves badge and tvUnread pointing at whatever they held
        // before.
        tabLayout.getTabAt(messageIndex)?.customView?.let {
            badge = it.findViewById(R.id.badge)
            tvUnread = it.findViewById(R.id.tvUnread)
        }
        // The badge is hidden first, then setUnreadCount shows it again if the count is above 0.
        badge?.let { gone(it) }
        setUnreadCount()
    }

    private fun setUnreadCount() {
        // Sums the IM unread count (null counts as 0) and the friend unread count, e.g. 120 + 5
        // shows "99+" and 7 + 0 shows "7".
        val unread = (IMApp.unreadCount.value ?: 0) + IMApp.friendUnreadCount
        if (unread > 0) {
            badge?.let { visible(it) }
            tvUnread?.text = if (unread > 99) "99+" else unread.toString()
        } else {
            badge?.let {
                gone(it)
            }
            tvUnread?.text = ""
        }
    }


    /**
     * The new intent is not passed to setIntent, so getIntent keeps returning the intent this
     * instance was started with.
     */
    override fun onNewIntent(intent: Intent?) = super.onNewIntent(intent)


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeVersionEvent(e: ChangeVersion) {
        // Finishes this instance and starts a fresh one from the application context, so every
        // page is built again.
        finish()
        val intent = Intent(App.getApplicationContext(), HomeActivity::class.java)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun tokenExpire(e: TokenExpireEvent) {
        // Clears the stored user before opening the login screen.
        User.exit()
        LoginActivity.start(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun needLogin(e: LoginEvent) {
        if (!User.isLogin()) {
            LoginActivity.start(this)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateChannel(e: UpdateChannelEvent) {
        // Every channel page is marked stale so each one refreshes when it is next shown; the
        // visible one refreshes right away below.
        adapter.fragments?.forEach {
            if (it is ChannelFragment) {
                it.setNeedUpdate(true)
            }
        }
        updateChannel(viewPager.currentItem)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun goMain(e: GoMainEvent) {
        // Starts this activity again, then selects the tab and child page on this instance.
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
        select(e.mainTab, e.childTab)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabEvent(e: MainTabEvent) {
        select(e.index)
    }

    /**
     * Sticky, so an event posted before registration is still delivered when onCreate registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventLoginFree(e: LoginFreeLanEvent) {
        viewModel.heartBeat()
        // The IM refresh runs off the main thread, while the heartbeat is started on it.
        BackgroundTasks.getInstance().execute {
            IMApp.refresh()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventShowEdit(e: MessageEdit) {
        // Edit mode swaps the tab bar for the edit bar and clears select-all, so no selection
        // carries over from a previous edit.
        if (e.isEdit) {
            cbSelectAll.isChecked = false
            gone(tabLayout)
            visible(lvEditMessage)
        } else {
            visible(tabLayout)
            gone(lvEditMessage)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventNoAll(e: MessageNoAll) {
        // Keeps the select-all box in step with the list, e.g. it unchecks when one item is
        // deselected.
        cbSelectAll.isChecked = e.isAll
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemovePlayEvent(e: RemovePlayEvent) {
        RemotePlayDialog.show(e.context, e.liveUrl)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatMessageEvent(e: ChatMessageEvent) {
        MessageFragment.start(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventRequestFloatPermission(e: FloatPermission) {
        // The permission prompt appears one second after the event.
        BackgroundTasks.getInstance().postDelayed({
            NAskDialog.show(
                this,
                getString(R.string.smallVideo),
                getString(R.string.smallVideoTips),
                object : NAskDialog.Callback {
                    override fun onNegative() {
                    }


                    // Opens the overlay permission screen for this package only.
                    override fun onPositive() {
                        startActivity(
                            Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse(
                                    "package:" + this@HomeActivity.packageName
                                )
                            )
                        )
                    }
                }
            )
        }, 1000)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsgBox(e: MsgBoxNty) {

        // Set when the user refused the overlay prompt below, so from then on the floating notice
        // is never shown.
        if (Config.getBoolean("SAMLL_VIDEO_SETTING", false)) {
            return
        }

        // Match-goal tips default to on; when they are turned off, nothing is shown.
        if (!Config.getBoolean(MatchSetting.MATCH_GAOL_TIP, true)) {
            return
        }


        // From Android 6 the overlay permission has to be checked at runtime; below that it is
        // granted at install, so the view is shown directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                showFloatingView(e.msgNotify)
            } else {
                NAskDialog.show(
                    this,
                    getString(R.string.ask_title_unsubscribe_anchor),
                    getString(R.string.floatNotify),
                    object : NAskDialog.Callback {
                        override fun onNegative() {
                            // Refusing is stored, so the prompt and the floating notice are
                            // skipped from then on.
                            Config.putBoolean("SAMLL_VIDEO_SETTING", true)
                        }


                        override fun onPositive() {
                            startActivity(
                                Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse(
                                        "package:" + this@HomeActivity.packageName
                                    )
                                )
                            )
                        }

                    })
            }
        } else {
            showFloatingView(e.msgNotify)
        }
    }


    private fun showFloatingView(data: String) {
        // A running service gets the payload by local broadcast; otherwise the service is started
        // with it in its intent.
        if (MessageFloatingService.isStart()) {
            val intent = Intent("action_show_floating")
            intent.putExtra("data", data)
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent)
        } else {
            val intent = Intent(this, MessageFloatingService::class.java)
            intent.putExtra("data", data)
            startService(intent)
        }
    }

    private fun showWelfareDialog(redUrl: String, url: String) {
        // An empty image URL shows nothing and does not record a time.
        if (url.isEmpty()) {
            return
        }
        val showWelfareTime = Config.getLong("SHOW_WELFARE_DIALOG", 0L)
        val current = System.currentTimeMillis()
        // Shows at most once per 24 hours (86,400,000 ms), e.g. a dialog last shown 10 hours ago
        // is skipped.
        if (current - showWelfareTime < 24 * 3600 * 1000L) {
            return
        }

        // The time is stored before the dialog opens, so a dialog closed without a tap still
        // counts as shown.
        Config.putLong("SHOW_WELFARE_DIALOG", current)

        WelfareDialog.show(this, object : WelfareDialog.Callback {
            override fun onRed() {
                WebActivity.start(this@HomeActivity, redUrl)
            }


        }, url)
    }


    /**
     * Releases, in the same order, what onCreate registered, before the base class is destroyed.
     */
    override fun onDestroy() {
        IMApp.unregisterListener()
        EventBus.getDefault().unregister(this)
        GlobalViewModel.unRegister()
        ScanQRCode.getInstance().removeListener()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // 150 ms after each resume the app checks maintenance, updates and sync; the invite widget
        // animates only when is_lb is 1 outside the web build.
        BackgroundTasks.getInstance().postDelayed({
            GlobalViewModel.checkMaintain()
            GlobalViewModel.checkUpdate(this)
            GlobalViewModel.sync()
            val config = GlobalViewModel.serverConfig.value
            if (config != null && config.is_lb == 1 && !isWeb) {
                welfareInvite.startAnimation()
            }
        }, 150)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result, which lets the scanner pick out its own requests.
        ScanQRCode.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (exit) {
            super.onBackPressed()
        } else {
            exit = true
            // The first press only shows a hint and arms the exit flag; the post resets it 1500 ms
            // later.
            ToastUtils.showShort(R.string.exit_tip)
            viewPager.postDelayed({
                exit = false
            }, 1500)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    private fun setIcon(index: Int) {
        // The stored icon index defaults to 1, so a config index of 1 with nothing stored asks
        // nothing and changes nothing.
        if (com.velvera.base.util.Config.getInt("ICON_INDEX", 1) == index) {
            return
        }
        // The new index is stored before the prompt, so the user is asked once per change.
        com.velvera.base.util.Config.putInt("ICON_INDEX", index)
        NAskDialog.show(
            this,
            getString(R.string.tip),
            getString(R.string.updateIcon),
            object : NAskDialog.Callback {
                // Both buttons apply the icon; the dialog only tells the user.
                override fun onNegative() {
                    changeIcon(index)
                }


                override fun onPositive() {
                    changeIcon(index)
                }
            })
    }

    // Enables only the launcher alias at the 1-based index and disables the others
    private fun changeIcon(index: Int) {
        val list = mutableListOf<ComponentName>()
        list.add(0, ComponentName(packageName, "com.velvera.live.Icon1"))
        list.add(1, ComponentName(packageName, "com.velvera.live.Icon2"))
        list.add(2, ComponentName(packageName, "com.velvera.live.Icon3"))
        list.add(3, ComponentName(packageName, "com.velvera.live.Icon4"))
        list.add(4, ComponentName(packageName, "com.velvera.live.Icon5"))
        // Alias i sits at 1-based position i + 1, e.g. index 3 enables Icon3 and disables the
        // other four; an index outside 1 to 5 enables none of them.
        list.forEachIndexed { i, it ->
            if (i + 1 == index) {
                packageManager.setComponentEnabledSetting(
                    it,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
                )
            } else {
                packageManager.setComponentEnabledSetting(
                    it,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            }
        }
        // The component with this name is disabled on every call, whatever the index.
        packageManager.setComponentEnabledSetting(
            ComponentName(packageName, "com.elrinex.livetv.MainActivity"),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }


    fun select(position: Int, page: Int = 0) {
        // Also hides the invite widget, which showWelfare does for every page outside the web
        // build when is_lb is not 2.
        GlobalViewModel.logAction(1)
        showWelfare(page)
        // An out-of-range position selects nothing; selecting the current tab fires
        // onTabReselected, not onTabSelected.
        tabLayout.getTabAt(position)?.select()
        // Refreshes the tab highlight directly, so it is updated even when the tab was already
        // selected.
        selectTab(position)
        // The child page is passed on only to pages that are ViewPagerFragment.
        adapter.fragments?.getOrNull(position)?.let {
            if (it is ViewPagerFragment) {
                it.selectPage(page)
            }
        }
    }

    private fun newTab(
        @DrawableRes icon: Int,
        @StringRes title: Int,
        @LayoutRes layout: Int = R.layout.item_main_tab_mine,
        listener: View.OnClickListener? = null
    ): TabLayout.Tab {
        // The layout must contain ivIcon, unSelected and tvTitle, or the lookups below fail.
        val view = tabLayout.inflate(layout)
        view.findViewById<ImageView>(R.id.ivIcon).setImageResource(icon)
        view.findViewById<ImageView>(R.id.unSelected).setImageResource(icon)
        view.findViewById<TextView>(R.id.tvTitle).setText(title)
        view.findViewById<TextView>(R.id.tvTitle)
            .setTextColor(ColorUtils.getColor(R.color.home_tab_dark))
        val tab = tabLayout.newTab()
        tab.customView = view
        if (listener != null) {
            view.setOnClickListener(listener)
        }
        return tab
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.customView?.findViewById<TextView>(R.id.tvTitle)
            ?.setTextColor(ColorUtils.getColor(R.color.home_tab_dark))
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab ?: return
        // The pager moves without animation; the tab position is used as the page index.
        viewPager.setCurrentItem(tab.position, false)
        updateChannel(tab.position)
        // Publishes the tab before the PageEvent is posted, so the event carries the new main tab
        // with the current home tab.
        GlobalViewModel.mainTab.value = tab.position
        EventBus.getDefault()
            .post(PageEvent(GlobalViewModel.mainTab.value, GlobalViewModel.homeTab.value))
        showWelfare(tab.position)
        val tvTitle = tab.customView?.findViewById<TextView>(R.id.tvTitle)
        val ivIcon = tab.customView?.findViewById<ImageView>(R.id.ivIcon)
        tvTitle?.setTextColor(ColorUtils.getColor(R.color.home_tab_button))
        selectTab(tab.position)
        // Only the first tab's icon spins when selected.
        if (tab.position == 0) {
            playAnimator(ivIcon)
        }
    }

    private fun playAnimator(icon: ImageView?) {
        // Turns 0 to 360 degrees over 1000 ms; a repeat count of 1 plays it twice, so one
        // selection spins for about 2 seconds.
        val flipper = ObjectAnimator.ofFloat(icon, "rotation", 0.0f, 360f)
        flipper.setDuration(1000)
        flipper.repeatCount = 1
        flipper.interpolator = AccelerateDecelerateInterpolator()
        flipper.start()
    }

    /**
     * Read once from Config and cached for the activity's lifetime.
     */
    private val isWeb by lazy {
        Config.getBoolean("WebAPP", false)
    }

    private fun showWelfare(page: Int) {
        if (isWeb) return
        val config = GlobalViewModel.serverConfig.value
        if (config != null && config.is_lb == 2) return
        // The invite widget is hidden for every page.
        if (page == 0 || page == 1) {
            gone(welfareInvite)
        } else {
            gone(welfareInvite)
        }
    }

    private fun selectTab(position: Int) {
        // The selected tab shows its card and hides its unSelected image; every other tab does the
        // reverse.
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            val view = tab?.customView
            val unSelected = view?.findViewById<ImageView>(R.id.unSelected)
            if (tab != null && tab.position == position) {
                visible(view?.findViewById(R.id.card))
                gone(unSelected)
            } else {
                gone(view?.findViewById(R.id.card))
                visible(unSelected)
            }
        }
    }

    private fun updateChannel(position: Int) {
        val fragment = adapter.fragments?.getOrNull(position)
        // Only channel pages get a refresh call; other pages are left alone.
        if (fragment is ChannelFragment) {
            fragment.update()
        }
    }

    /**
     * The page index shown in the pager, which is also the selected tab's position.
     */
    val currentTab
        get() = viewPager.currentItem

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    override fun onPageSelected(position: Int) {
        // Asks the newly selected page to lay out again, if its view has been created.
        adapter.fragments?.getOrNull(position)?.view?.requestLayout()
    }

}
