package com.solrenor.lib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.solrenor.lib.data.UserData
import com.solrenor.lib.http.api.Model
import com.solrenor.lib.http.api.been.UserBean
import com.solrenor.lib.utils.Config
import com.velvera.base.util.App
import com.velvera.net.retrofit.RetrofitManager
import rx.Observer
import java.util.UUID

/**
 * The IM kit's process-wide values: the request envelope fields, the app context and the login.
 */
object FUIKit {

    private const val KEY_CHANNEL = "channel"
    private const val KEY_DEVICE_ID = "unique_id"
    private const val KEY_ZONE = "FIM_ZONE"
    internal const val KEY_FAST_KEY = "FIM_FAST_KEY"

    @get:JvmName("channelValue")
    val channel: String get() = getChannel()

    @get:JvmName("versionValue")
    val version: String get() = getVersion()

    /**
     * The channel saved by saveChannel, else the one the package was built for.
     */
    @JvmStatic
    fun getChannel(): String {
        val saved = Config.getString(KEY_CHANNEL, "")
        if (saved.isNotEmpty()) return saved
        return App.getChannel(getApplicationContext()) ?: ""
    }

    @JvmStatic
    fun saveChannel(channel: String?) {
        Config.putString(KEY_CHANNEL, channel ?: "")
    }

    @JvmStatic
    fun getVersion(): String = AppUtils.getAppVersionName()

    /**
     * The site the IM server keeps this app's users under: the application id.
     */
    @JvmStatic
    fun getPfid(): String = getApplicationContext().packageName

    /**
     * A random id made on first use and kept in the settings store.
     */
    @JvmStatic
    fun getUniqueId(): String {
        var id = Config.getString(KEY_DEVICE_ID, "")
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "")
            Config.putString(KEY_DEVICE_ID, id)
        }
        return id
    }

    /**
     * Host of the API the app talks to.
     */
    @JvmStatic
    fun getCurrentDomain(): String = Uri.parse(RetrofitManager.HOST).host ?: ""

    @JvmStatic
    fun getBrand(): String = Build.BRAND ?: ""

    @JvmStatic
    fun getOs(): String = "android " + Build.VERSION.RELEASE

    @JvmStatic
    fun getPhone(): String? = Config.getString("phone", "")

    @JvmStatic
    fun getZone(): String? = Config.getString(KEY_ZONE, "")

    @JvmStatic
    fun getString(resId: Int): String = getApplicationContext().getString(resId)

    @JvmStatic
    fun getApplicationContext(): Context = App.getApplicationContext()

    @JvmStatic
    fun openBrowser(context: Context?, url: String?) {
        if (url.isNullOrEmpty()) return
        val ctx = context ?: getApplicationContext()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (ctx !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }

    /**
     * The key of the one-to-one chat of two users: the smaller id in the high 32 bits, the larger
     * in the low ones, so both sides get the same key and it never looks like a group id.
     */
    @JvmStatic
    fun createChatKey(otherId: Long, myUid: Long): Long {
        val low = minOf(otherId, myUid)
        val high = maxOf(otherId, myUid)
        return (low shl 32) or high
    }

    @JvmStatic
    fun createChatKey(otherId: Int, myUid: Long): Long = createChatKey(otherId.toLong(), myUid)

    /**
     * Logs in with an SMS code (loginType 0) or an MD5 password (1), then opens the IM session.
     * The callback gets the logged-in UserInfo, or the server's code and message.
     */
    @JvmStatic
    fun login(zone: String, account: String, code: String, loginType: Int, callBack: FUIKitCallBack<Any>) {
        val request = if (loginType == 0) {
            Model.verifyLogin(account, zone, code)
        } else {
            Model.passwdLogin(account, code)
        }
        request.subscribe(object : Observer<UserBean> {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable?) {
                callBack.onError("login", -1, e?.message)
            }

            override fun onNext(bean: UserBean) {
                val user = bean.user
                if (bean.ret != UserData.RET_OK || user == null) {
                    callBack.onError("login", bean.ret, bean.msg)
                    return
                }
                if (loginType == 0) {
                    Config.putString(KEY_ZONE, zone)
                    Config.putString("phone", account)
                }
                UserData.onLogin(bean)
                callBack.onSuccess(user)
            }
        })
    }
}
