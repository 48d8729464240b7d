/*
 * Holds app-wide server state in LiveData fields and fills it through fire-and-forget calls, each
 * routed through unwrap, so work runs on io and results are written on the main thread. Every
 * subscription uses the private Result subscriber, which drops errors, so a failed call leaves the
 * previous value in place. The followed-match list is a plain list guarded by focusVersion: every
 * local change and every list request bumps it, and a list reply is applied only if no bump
 * happened after its request. sync refreshes the user's data, and exit clears it.
 */
package com.velvera.live.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.solrenor.lib.FUIKit
import com.solrenor.lib.http.api.Model as IMModel
import com.velvera.base.util.Config
import com.velvera.base.util.ImageLoadUtil
import com.velvera.live.common.UpdateDialog
import com.velvera.live.api.Model.unwrap
import com.velvera.live.entity.Banner
import com.velvera.live.entity.IMAnchor
import com.velvera.live.entity.League
import com.velvera.live.entity.LoginInfo
import com.velvera.live.entity.Match
import com.velvera.live.entity.ServerConfig
import com.velvera.live.entity.ShareConfig
import com.velvera.live.entity.User
import com.velvera.live.entity.UserInfo
import com.velvera.live.entity.UserSignStatus
import com.velvera.live.main.MainenAnnActivity
import com.velvera.live.room.RoomActivity
import rx.Observable
import rx.Subscriber

/**
 * App-wide state kept from the server (config, banners, the user, follows) and the calls that
 * fill it. Calls run in the background; their results land in the LiveData on the main thread.
 */
object GlobalViewModel {

    @JvmField
    val serverConfig = MutableLiveData<ServerConfig?>()

    fun getServerConfig(): MutableLiveData<ServerConfig?> = serverConfig

    val shareConfig = MutableLiveData<ShareConfig?>()

    val banners = MutableLiveData<List<Banner>>()

    @JvmField
    val userInfo = MutableLiveData<UserInfo?>()

    val guestId = MutableLiveData<String>()

    /**
     * A plain list, not LiveData: changes are announced by setting focusMatchChanged, so anything
     * that edits it must also set that flag.
     */
    @JvmField
    val focusMatch = mutableListOf<Match>()

    /**
     * Only ever set to true; observers react to the set itself and then read focusMatch.
     */
    val focusMatchChanged = MutableLiveData<Boolean>()

    /** Counts follow-list requests and follow changes: a list reply that either came after is stale. */
    var focusVersion = 0

    val starLeague = MutableLiveData<List<League>?>()

    /** Ids of the followed anchors. */
    val starAnchor = MutableLiveData<List<String>>()

    val hostRanking = MutableLiveData<List<IMAnchor>?>()

    var defaultIndex = 0

    val mainTab = MutableLiveData<Int>()

    val homeTab = MutableLiveData<Int>()

    /**
     * maintain() writes both maintenance LiveData fields, while checkMaintain() writes only this
     * one.
     */
    private val maintainState = MutableLiveData<Maintain?>()

    private val notMaintainState = MutableLiveData<Maintain?>()

    /**
     * A getter, so every call asks Model.api again instead of keeping one instance.
     */
    private val api: Api get() = Model.api

    /** Splash: loads the config and keeps its start-up image and link for the next launch. */
    fun loadLaunchConfig() {
        // The start-up image and link go to Config before the LiveData is set, so the next launch
        // can read them even if nobody observes.
        api.serverConfig().unwrap().subscribe(Result<ServerConfig> {
            Config.putString("LAUNCH_UP_IMG", it.start_up_img)
            Config.putString("LAUNCH_UP_URL", it.start_up_url)
            serverConfig.value = it
        })
        // Fired at once, not after the config reply, so the two replies may land in either order.
        loadShareConfig()
    }

    fun requestServerConfig() {
        api.serverConfig().unwrap().subscribe(Result<ServerConfig> { serverConfig.value = it })
        loadShareConfig()
    }

    fun getBanner() {
        api.banners().unwrap().subscribe(Result<List<Banner>> { banners.value = it })
    }

    private fun loadShareConfig() {
        api.shareConfig().unwrap().subscribe(Result<ShareConfig> { shareConfig.value = it })
    }

    fun getUserInfo() {
        // With no login, nothing is requested and userInfo keeps whatever value it had.
        if (!User.isLogin()) return
        api.userInfo(User.token).unwrap().subscribe(Result<UserInfo> {
            // User.userInfo is written before the LiveData, so observers that read User see the
            // new data.
            User.userInfo = it
            userInfo.value = it
        })
    }

    fun focusMatch(m: Match) {
        if (!checkLogin()) return
        // checkLogin opens the login screen and returns false, so logged-out taps only start a
        // login.
        api.focusMatch(User.token, m.id).unwrap().subscribe(Result<Boolean> {
            // Bumping here invalidates any list reply already in flight: getFocusMatch takes
            // version 5, this reply moves it to 6, and the list reply with 5 is dropped instead of
            // undoing this change.
            focusVersion++
            if (!isFocusMatch(m)) focusMatch.add(m)
            focusMatchChanged.value = true
        })
    }

    fun unFocusMatch(m: Match) {
        if (!checkLogin()) return
        api.unFocusMatch(User.token, m.id).unwrap().subscribe(Result<Boolean> {
            focusVersion++
            focusMatch.removeAll { it.id == m.id }
            focusMatchChanged.value = true
        })
    }

    fun getFocusMatch() {
        if (!User.isLogin()) {
            // Observers are still told to redraw; the list itself is only emptied by exit.
            focusMatchChanged.value = true
            return
        }
        // Pre-increment: the captured number is the new one, and any later bump makes this reply
        // stale.
        val version = ++focusVersion
        api.focusMatches(User.token).unwrap().subscribe(Result<List<Match>> {
            if (version != focusVersion) return@Result
            focusMatch.clear()
            focusMatch.addAll(it)
            focusMatchChanged.value = true
        })
    }

    /**
     * Compares ids rather than objects; null is never followed.
     */
    fun isFocusMatch(m: Match?): Boolean = m != null && focusMatch.any { it.id == m.id }

    fun starLeague() {
        if (!User.isLogin()) {
            // Null here stands for no login, so observers can tell it from a loaded list.
            starLeague.value = null
            return
        }
        api.starLeagues(User.token).unwrap().subscribe(Result<List<League>> { starLeague.value = it })
    }

    fun isStar(match: Match): Boolean = isFocusMatch(match)

    /**
     * False while the anchor list has not loaded or the id is null.
     */
    fun isStar(userId: String?): Boolean = starAnchor.value?.contains(userId) == true

    private fun loadStarAnchor() {
        if (!User.isLogin()) return
        api.followAnchors(User.token).unwrap().subscribe(Result<List<String>> { starAnchor.value = it })
    }

    /**
     * Optional ids default to 0 or an empty string; the reply is ignored.
     */
    fun logAction(type: Int, userId: Int = 0, roomId: Long = 0, matchType: Int = 0, matchId: String = "", liveId: String? = null) {
        api.logAction(User.token, type, userId, roomId, matchType, matchId, liveId).unwrap().subscribe(Result<Int> {})
    }

    /** Registers this device as a guest once; the guest id is kept in User. */
    fun register() {
        // A stored guest id means this device is already registered.
        if (User.guestId != null) return
        api.register(FUIKit.getUniqueId()).unwrap().subscribe(Result<LoginInfo> {
            // A missing or non-numeric identifier stores nothing, so the next call tries again.
            val id = it.identifier?.toLongOrNull() ?: return@Result
            // An existing loginInfo is kept; only when none exists is one made holding the
            // identifier.
            if (User.loginInfo == null) User.loginInfo = LoginInfo().apply { identifier = it.identifier }
            User.guestId = id
        })
    }

    fun unRegister() {
        // Only a registered device unregisters; User.guestId is left as it is.
        if (User.guestId == null) return
        api.unRegister(FUIKit.getUniqueId()).unwrap().subscribe(Result<Boolean> {})
    }

    /** Opens the pre-maintenance notice when the server keeps it up (notice_open 3). */
    fun getNoticeConfig(activity: Activity) {
        api.noticeConfig().unwrap().subscribe(Result<JsonObject> {
            // Other notice_open values, or none, show nothing; missing content is passed as an
            // empty string.
            if (it.get("notice_open")?.asInt == 3) {
                val intent = Intent(activity, MainenAnnActivity::class.java)
                intent.putExtra("noticeconfig", it.get("content")?.asString ?: "")
                // NEW_TASK lets the notice start even when the activity is no longer in front.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            }
        })
    }

    fun isMaintain(): MutableLiveData<Maintain?> = maintainState

    fun isNotMaintain(): MutableLiveData<Maintain?> = notMaintainState

    /** Re-asks; called from MaintainActivity's timer thread, the result lands on the main thread. */
    fun maintain() {
        // notMaintainState is set first, then maintainState with the same reply.
        api.maintain().unwrap().subscribe(Result<Maintain> {
            notMaintainState.value = it
            maintainState.value = it
        })
    }

    fun checkMaintain() {
        api.maintain().unwrap().subscribe(Result<Maintain> { maintainState.value = it })
    }

    /** Shows the update dialog when the server has a newer version. */
    fun checkUpdate(activity: Activity) {
        // Version and channel come from FUIKit; nothing is shown when ret is not 0, isupdate is
        // not 1, or the activity is finishing.
        IMModel.checkVersion(mutableMapOf("version" to FUIKit.getVersion(), "channel" to FUIKit.getChannel()))
            .subscribe(Result { v ->
                if (v.ret != 0 || v.isupdate != 1 || activity.isFinishing) return@Result
                // A relative link is made absolute by getWebUrl; isforce 1 makes the dialog a
                // forced update.
                UpdateDialog.show(activity, WebUtil.getWebUrl(v.url), v.content ?: "", v.title ?: "", v.isforce == 1, v.version)
            })
    }

    /** Refreshes what follows the user (on resume). */
    fun sync() {
        // Three independent requests; their replies may land in any order.
        getUserInfo()
        getFocusMatch()
        loadStarAnchor()
    }

    fun exit() {
        userInfo.value = null
        // Bumped so a list reply still in flight cannot refill the list after logout.
        focusVersion++
        focusMatch.clear()
        focusMatchChanged.value = true
        // An empty list, not null, so isStar keeps returning false without a reload.
        starAnchor.value = emptyList()
        starLeague.value = null
    }

    fun loadAppLogo(iv: ImageView) {
        // With no config or an empty logo path the ImageView is left as it is.
        serverConfig.value?.homeLogoB?.takeIf { it.isNotEmpty() }?.let { ImageLoadUtil.load(iv, WebUtil.getWebUrl(it)) }
    }

    fun loadAppWhiteLogo(iv: ImageView) {
        serverConfig.value?.homeLogo?.takeIf { it.isNotEmpty() }?.let { ImageLoadUtil.load(iv, WebUtil.getWebUrl(it)) }
    }

    /** Opens the match room. */
    fun jumpToRoom(ctx: Context, matchId: String, type: Int?) {
        // When the server hides all live rooms the tap does nothing.
        if (serverConfig.value?.hideAllLive() == true) return
        val intent = Intent(ctx, RoomActivity::class.java)
            .putExtra("matchId", matchId)
            .putExtra("matchType", type)
            .putExtra("liveType", 0)
            .putExtra("live_id", "")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    /** True when logged in; otherwise asks for the login screen. */
    fun checkLogin(): Boolean {
        if (User.isLogin()) return true
        User.login()
        return false
    }

    fun likeNews(id: String?, like: Int) {
        api.likeNews(User.token, id, like).unwrap().subscribe(Result<Int> {})
    }

    fun hostRankingList() {
        Model.hostRankingList().subscribe(Result<List<IMAnchor>> { hostRanking.value = it })
    }

    /** Chat text as shown: runs of 6 or more digits (phone numbers, account ids) are masked. */
    fun secretContent(text: String?): String? = text?.replace(Regex("\\d{6,}")) { "*".repeat(it.value.length) }

    fun loadGifts() {
        api.gifts().unwrap().subscribe(Result<List<JsonObject>> {})
    }

    /**
     * Null when logged out, so the caller must check before subscribing; map widens the type to
     * nullable.
     */
    fun userSignStatus(): Observable<UserSignStatus?>? {
        if (!User.isLogin()) return null
        return api.signStatus(User.token).unwrap().map { it }
    }

    /** Tells the server a task is done ("4" share); the user's points follow. */
    fun completeTask(taskId: String) {
        if (!User.isLogin()) return
        // On success the user info is reloaded so the new points reach the userInfo observers.
        api.completeTask(User.token, taskId).unwrap().subscribe(Result<Int> { getUserInfo() })
    }

    /** A subscriber that only wants the result; failures leave the state as it was. */
    private class Result<T>(private val onResult: (T) -> Unit) : Subscriber<T>() {
        override fun onNext(t: T) = onResult(t)

        /**
         * Errors are dropped, including ApiException from unwrap and the 401 token case.
         */
        override fun onError(e: Throwable) {}

        override fun onCompleted() {}
    }
}
