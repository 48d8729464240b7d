/*
 * Builds JSON request envelopes and sends them through a lazily created Apis instance, with one
 * wrapper function per server method. Each wrapper fills a MutableMap of parameters and passes it,
 * with a dotted method name, to getRequestData. That function nests the map under "param" inside
 * the common fields from getJsonObj, and the resulting string goes to the matching apis call.
 * Every returned Observable subscribes on the RxJava io scheduler and delivers on the Android main
 * thread. The only shared state is the apis instance, plus the user and clipboard values read
 * afresh for each request.
 */
package com.solrenor.lib.http.api

import android.util.Base64

import com.solrenor.im.entity.IMVersion
import com.solrenor.im.util.ClipboardUtil
import com.solrenor.lib.FUIKit
import com.solrenor.lib.data.AgoraToken
import com.solrenor.lib.data.GroupQRCode
import com.solrenor.lib.data.HeadList
import com.solrenor.lib.data.HttpData
import com.solrenor.lib.data.InviteData
import com.solrenor.lib.data.UserData
import com.solrenor.lib.http.Response
import com.solrenor.lib.http.api.been.UserBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velvera.base.model.BaseModel

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 *
 * 网络请求接口
 *
 */
object Model : BaseModel() {

    /**
     * Built once, on first use, by the inherited createApis(). Kotlin's default lazy is
     * synchronized, so concurrent first calls still produce a single instance.
     */
    private val apis: Apis by lazy {
        createApis()
    }

    /**
     * Builds the fields common to every request from FUIKit getters. It also adds the invite fid
     * read from the clipboard at call time, so each request reflects the clipboard as it is at
     * that moment.
     */
    fun getJsonObj(method: String): JsonObject {
        val jsonObj = JsonObject()
        jsonObj.addProperty("siteid", FUIKit.getPfid())
        jsonObj.addProperty("version", FUIKit.getVersion())
        jsonObj.addProperty("deviceid", FUIKit.getUniqueId())
        jsonObj.addProperty("ip", FUIKit.getCurrentDomain())
        jsonObj.addProperty("channel", FUIKit.getChannel())
        jsonObj.addProperty("brand", FUIKit.getBrand())
        jsonObj.addProperty("os", FUIKit.getOs())
        jsonObj.addProperty(
            "invitefid",
            ClipboardUtil.getClipBoardInviteFid(FUIKit.getApplicationContext())
        )
        // uid is added only when UserData holds a user. Before login the envelope has no uid key
        // at all, rather than a null one.
        val uid = UserData.getUser()?.uid
        if (uid != null) {
            jsonObj.addProperty("uid", uid)
        }
        // Names the server action, e.g. "IMUser.passwdLogin". Wrappers that share one apis call
        // differ only in this value and their parameters.
        jsonObj.addProperty("method", method)
        return jsonObj
    }


    /**
     * Example: method "IMUser.passwdLogin" with {uno=a, loginpasswd=b} yields the common fields,
     * then "method":"IMUser.passwdLogin", then "param":{"uno":"a","loginpasswd":"b"}. An empty map
     * yields "param":{}.
     */
    fun getRequestData(method: String, data: MutableMap<String, String?>): String {
        val jsonObj = getJsonObj(method)
        // Gson turns the map into JSON text, which is parsed back into a JsonObject. This attaches
        // it as a nested object instead of an escaped string.
        jsonObj.add("param", JsonParser().parse(Gson().toJson(data)).asJsonObject)
        return jsonObj.toString()
    }


    /**
     * 验证登录
     */
    fun verifyLogin(
        uno: String, zone: String, verifycode: String
    ): Observable<UserBean> {
        val data: MutableMap<String, String?> = mutableMapOf(
            "uno" to uno,
            "zone" to zone, "verifycode" to verifycode)

        // Code-based login goes through the same apis.passwdLogin call as password login. Only the
        // method name and parameter keys differ.
        return apis.passwdLogin(getRequestData("IMUser.verifyLogin", data))
              .subscribeOn(Schedulers.io())
             .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 登录
     */
    fun passwdLogin(
        uno: String, password: String
    ): Observable<UserBean> {
        val data: MutableMap<String, String?> = mutableMapOf(
            "uno" to uno,
            "loginpasswd" to password
        )

        // subscribeOn(io) keeps the network work off the main thread. observeOn(main) lets
        // subscribers touch views directly in onNext and onError.
        return apis.passwdLogin(getRequestData("IMUser.passwdLogin", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 快捷登录
     */
    fun fastLogin(data: MutableMap<String, String?>): Observable<UserBean> {
        // The caller builds the parameter map, so its keys must match what the server expects for
        // "IMUser.fastLogin".
        return apis.fastLogin(getRequestData("IMUser.fastLogin", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 游客登录
     */
    fun guestLogin(data: MutableMap<String, String?>): Observable<UserBean> {
        return apis.guestLogin(getRequestData("IMUser.guestLogin", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 注册
     */
    fun register(data: MutableMap<String, String?>): Observable<UserBean> {
        return apis.register(getRequestData("IMUser.registerUser", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 发送验证码
     */
    fun identifyingCode(
        data: MutableMap<String, String?>
    ): Observable<Response<Boolean>> {
        // identifyingCode and getValidCode both send "IMTools.getValid" with caller-supplied
        // parameters. They differ only in the apis call and the declared response type.
        return apis.identifyingCode(getRequestData("IMTools.getValid", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 设置密码
     */
    fun setLoginPassWD(data: MutableMap<String, String?>): Observable<HttpData<Int?>> {
        // Success or failure arrives as an HttpData whose payload is an Int, possibly null.
        return apis.setLoginPassWD(getRequestData("IMTools.setLoginPassWD", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 修改登录密码
     */
    fun modifyLoginPassWD(
        data: MutableMap<String, String?>
    ): Observable<HttpData<Int?>> {
        return apis.modifyLoginPassWD(getRequestData("IMTools.modifyLoginPassWD", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 查询登录密码状态
     */
    fun getLoginPasswdState(data: MutableMap<String, String?>): Observable<HttpData<Int?>> {
        return apis.getLoginPasswdState(getRequestData("IMTools.getLoginPasswdState", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     *  忘记登录密码
     */
    fun forgetLoginPassWD(
        data: MutableMap<String, String?>
    ): Observable<HttpData<Int?>> {
        return apis.forgetLoginPassWD(getRequestData("IMTools.forgetLoginPassWD", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 邀请信息
     */
    fun getInviteData(): Observable<HttpData<InviteData?>> {
        // Takes no parameters; the empty map still produces "param":{} in the request.
        val data: MutableMap<String, String?> = mutableMapOf()
        return apis.getInviteData(getRequestData("IMTools.getInviteData", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 上传客户端错误日志(Base64编码)
     */
    fun saveClientErrorLog(err: String): Observable<HttpData<Int?>> {
        val data: MutableMap<String, String?> = mutableMapOf()
        // Kotlin's toByteArray encodes the text as UTF-8. Base64.DEFAULT output contains line
        // breaks, which the final JSON string carries as escaped newlines.
        data["data"] = Base64.encodeToString(err.toByteArray(), Base64.DEFAULT)
        return apis.saveClientErrorLog(getRequestData("IMTools.saveClienterrorlog", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 投诉
     */
    fun complaint(data: MutableMap<String, String?>): Observable<HttpData<Boolean?>> {
        // The response payload is a nullable Boolean inside HttpData.
        return apis.complaint(getRequestData("IMTools.complaint", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取二维码内容
     */
    fun getQRCodeContent(data: MutableMap<String, String?>): Observable<HttpData<Any?>> {
        // The payload is typed Any?, so the caller has to check or cast its shape.
        return apis.getQRCodeContent(getRequestData("IMTools.getQRCodeContent", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取验证码
     */
    fun getValidCode(
        data: MutableMap<String, String?>
    ): Observable<HttpData<Int?>> {
        return apis.getValidCode(getRequestData("IMTools.getValid", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 设置支付密码
     */
    fun setPayPassWD(
        data: MutableMap<String, String?>
    ): Observable<HttpData<Int?>> {
        // Sent as "IMTools.setPayPassWD" through apis.getValidCode, so the response is decoded as
        // HttpData<Int?>.
        return apis.getValidCode(getRequestData("IMTools.setPayPassWD", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 忘记密码
     */
    fun forgetPayPassWD(
        data: MutableMap<String, String?>
    ): Observable<HttpData<Int?>> {
        return apis.forgetPayPassWD(getRequestData("IMTools.forgetPayPassWD", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 修改密码
     */
    fun modifyPayPassWD(
        data: MutableMap<String, String?>
    ): Observable<HttpData<Int?>> {
        // The caller's map must supply whatever old and new password fields the server expects.
        return apis.modifyPayPassWD(getRequestData("IMTools.modifyPayPassWD", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 修改昵称
     */
    fun setFName(
        data: MutableMap<String, String?>
    ): Observable<HttpData<Int?>> {
        // The server method name is spelled "IMUser.setFname", with a lowercase n.
        return apis.setFName(getRequestData("IMUser.setFname", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 查询支付密码状态
     */
    fun getPayPasswdState(): Observable<HttpData<Int?>> {
        val data: MutableMap<String, String?> = mutableMapOf()
        // Sent as "IMTools.getPayPasswdState" with an empty "param" object, through the same
        // apis.getValidCode call.
        return apis.getValidCode(getRequestData("IMTools.getPayPasswdState", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取群组邀请码
     */
    fun getGroupCodeByGroupKey(
        data: MutableMap<String, String?>
    ): Observable<HttpData<String?>> {
        // The payload is a nullable String inside HttpData.
        return apis.getGroupCodeByGroupKey(getRequestData("IMTools.getGroupCodeByGroupKey", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取群二维码
     */
    fun getGroupQRCode(
        data: MutableMap<String, String?>
    ): Observable<GroupQRCode> {
        // The response is decoded straight into GroupQRCode rather than an HttpData wrapper.
        return apis.getGroupQRCode(getRequestData("IMUser.getGroupQRcode", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取声网相关Token
     */
    fun getAgoraToken(
        data: MutableMap<String, String?>
    ): Observable<AgoraToken> {
        // The response is decoded directly as AgoraToken.
        return apis.getAgoraToken(getRequestData("IMTools.getAgoraToken", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取头像列表
     */
    fun getHeadList(): Observable<HeadList> {
        val data: MutableMap<String, String?> = mutableMapOf()
        // Takes no parameters; the response is decoded directly as HeadList.
        return apis.getHeadList(getRequestData("IMTools.getHeadList", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 检测版本升级
     */
    fun checkVersion(
        data: MutableMap<String, String?>
    ): Observable<IMVersion> {
        // The response is decoded directly as IMVersion; the caller supplies the parameters.
        return apis.checkVersion(getRequestData("IMTools.checkVersion", data))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 发送聊天消息
     */
    fun sendChatMsg(
        data: MutableMap<String, Any>
    ): Observable<HttpData<Int?>> {
        // Builds the envelope by hand instead of calling getRequestData, because the parameters
        // are typed Any. Numbers, booleans and nested maps therefore serialize as JSON values
        // rather than strings.
        val jsonObj = getJsonObj("IMTools.sendChatMsg")
        jsonObj.add("param", JsonParser().parse(Gson().toJson(data)).asJsonObject)

        // Uses the same threading as the other wrappers: the request runs on io and the result is
        // delivered on the main thread.
        return apis.sendChatMsg(jsonObj.toString())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }
}
