package com.solrenor.lib.data

import android.content.Context
import android.content.Intent
import com.solrenor.lib.BackgroundTasks
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.solrenor.lib.entity.Group
import com.solrenor.lib.http.api.Model
import com.solrenor.lib.http.api.been.UserBean
import com.solrenor.lib.http.api.been.UserInfo
import com.solrenor.lib.utils.Config
import rx.Observable

/**
 * The logged-in IM user.
 */
object UserData {

    /** ret of a successful IM server reply */
    const val RET_OK = 0

    /** Extras of com.solrenor.im.chat.ChatActivity, which this layer starts by name. */
    const val EXTRA_CHAT_KEY = "chatKey"
    const val EXTRA_IS_ROOM = "isRoom"
    const val EXTRA_IS_SERVICE = "isService"

    @JvmField
    var user: UserInfo? = null

    fun getUser(): UserInfo? = user

    fun getUid(): Long = user?.uid ?: 0

    @get:JvmName("uidValue")
    val uid: Long
        get() = getUid()

    fun isLogin(): Boolean = user != null

    fun isMe(id: Long): Boolean = isLogin() && id == getUid()

    fun isHost(group: Group): Boolean = isHostUser(group, getUid())

    fun isAdmin(group: Group): Boolean = isAdminUser(group, getUid())

    fun isHostUser(group: Group, uid: Long): Boolean = group.hostuid == uid

    fun isAdminUser(group: Group, uid: Long): Boolean = group.admins?.contains(uid) == true

    /**
     * Opens the one-to-one chat with customer service.
     */
    fun toServiceChat(context: Context?, serviceUid: Int) {
        val ctx = context ?: FUIKit.getApplicationContext()
        val intent = Intent().setClassName(ctx, "com.solrenor.im.chat.ChatActivity")
            .putExtra(EXTRA_CHAT_KEY, FUIKit.createChatKey(serviceUid, getUid()))
            .putExtra(EXTRA_IS_ROOM, false)
            .putExtra(EXTRA_IS_SERVICE, true)
        if (context == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    /**
     * The preset avatars.
     */
    fun getDefaultHeads(): Observable<HeadList?> = Model.getHeadList().map<HeadList?> { it }

    /**
     * Keeps the logged-in user and its session key, then opens the IM session in the background.
     */
    fun onLogin(bean: UserBean) {
        user = bean.user
        Config.putString(FUIKit.KEY_FAST_KEY, bean.fastkey ?: "")
        BackgroundTasks.getInstance().execute { FIMManager.getInstance().login() }
    }
}
