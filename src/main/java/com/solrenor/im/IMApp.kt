package com.solrenor.im

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import com.solrenor.lib.BackgroundTasks
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.solrenor.lib.data.UserData
import com.solrenor.lib.entity.ChatRoom
import com.solrenor.lib.entity.Conversation
import com.solrenor.lib.entity.User
import com.solrenor.lib.http.api.Model
import com.solrenor.lib.http.api.been.UserBean
import com.solrenor.lib.utils.Config
import rx.Observable

/**
 * The IM state the screens observe, and the IM login of the app.
 */
object IMApp {

    private const val KEY_DANMU = "DANMU_ENABLE"

    /** Activities started and not yet stopped. */
    var activityAmount = 0

    /** Unread messages of the conversations that are not muted. */
    @JvmField
    val unreadCount = MutableLiveData<Int>()

    fun getUnreadCount() = unreadCount

    /** Friend applications waiting for an answer. */
    var friendUnreadCount = 0

    @JvmField
    var HOST: String = ""

    fun setHOST(host: String) {
        HOST = host
    }

    var allowGuest = false

    val conversation = MutableLiveData<List<Conversation>?>()
    val chatRooms = MutableLiveData<List<ChatRoom>?>()
    val recommAnchor = MutableLiveData<List<User>?>()

    private val memberIn = MutableLiveData<Pair<String?, Any?>?>()

    /** Join notices of chat rooms: the room id as text and the user who came in. */
    fun getMemberIn(): MutableLiveData<Pair<String?, Any?>?> = memberIn

    private var lastChat = 0L

    /**
     * While Home lives, the IM session listens for messages.
     */
    fun registerListener() {
        FIMManager.getInstance().listen(true)
    }

    fun unregisterListener() {
        FIMManager.getInstance().listen(false)
    }

    /**
     * Reopens the IM session in the background: of the logged-in user, else with the session key
     * kept from the last login.
     */
    fun refresh() {
        BackgroundTasks.getInstance().execute {
            if (UserData.isLogin()) {
                FIMManager.getInstance().login()
            } else {
                fastLogin()?.subscribe({ onLogin(it) }) {}
            }
        }
    }

    /**
     * Without a login of the app: the IM login kept from before, else a guest login where guests
     * are allowed; done runs after a login.
     */
    fun login(activity: Activity? = null, done: () -> Unit = {}) {
        if (UserData.isLogin()) return
        val fast = fastLogin()
        if (fast == null) guestLogin(done) else fast.subscribe({ if (onLogin(it)) done() else guestLogin(done) }) { guestLogin(done) }
    }

    private fun guestLogin(done: () -> Unit) {
        if (allowGuest) Model.guestLogin(mutableMapOf()).subscribe({ if (onLogin(it)) done() }) {}
    }

    /**
     * Closes the IM session and forgets the user.
     */
    fun logout() {
        FIMManager.getInstance().logout()
        UserData.user = null
        Config.putString(FUIKit.KEY_FAST_KEY, "")
        friendUnreadCount = 0
        conversation.reset(null)
        chatRooms.reset(null)
        unreadCount.reset(0)
    }

    private fun <T> MutableLiveData<T>.reset(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }

    fun danmuEnable(): Boolean = Config.getBoolean(KEY_DANMU, true)

    fun setDanmuEnable(enable: Boolean) {
        Config.putBoolean(KEY_DANMU, enable)
    }

    /**
     * Whether the room chat may send again: intervalSec seconds after the last send.
     */
    fun chatEnable(intervalSec: Int): Boolean =
        lastChat == 0L || SystemClock.elapsedRealtime() - lastChat >= intervalSec * 1000L

    fun disableChat() {
        lastChat = SystemClock.elapsedRealtime()
    }

    fun postUnreadCount(total: Int) {
        unreadCount.postValue(total)
    }

    private fun fastLogin(): Observable<UserBean>? {
        val key = Config.getString(FUIKit.KEY_FAST_KEY, "")
        return if (key.isEmpty()) null else Model.fastLogin(mutableMapOf("fastkey" to key))
    }

    private fun onLogin(bean: UserBean): Boolean {
        if (bean.ret != UserData.RET_OK || bean.user == null) return false
        UserData.onLogin(bean)
        return true
    }
}
