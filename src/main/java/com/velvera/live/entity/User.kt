/*
 * Process-wide holder of the session. loginInfo supplies id, token and identifier, userInfo's
 * setter copies the phone into Config, and guestId's setter pushes its value to GlobalViewModel.
 * isLogin drives getUid and getCheckType, exit tears the whole session down, and clear drops only
 * loginInfo.
 */
package com.velvera.live.entity

import com.solrenor.im.IMApp
import com.velvera.base.util.Config
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.event.LoginEvent

import org.greenrobot.eventbus.EventBus

/**
 *  用户信息 全局
 */
object User {

    /**登录信息*/
    var loginInfo: LoginInfo? = null
    /**用户信息*/
    var userInfo : UserInfo? = null
        set(value) {
            field = value
            // A null user or a null phone leaves the stored phone unchanged; only exit blanks it.
            value?.phone?.let {
                Config.putString("phone",it)
            }
        }

    const val USER_FLAG = 325350917.toInt()

    var guestId : Long? = null
        set(value) {
            field = value
            // The string template turns a null guestId into the text "null".
            GlobalViewModel.guestId.postValue("$value")
        }


    /** 用户uid */
    val id: Long? get() = loginInfo?.id
    /** token */
    val token: String? get() = loginInfo?.token
    /**游客唯一id */
    val identifier: String? get() = loginInfo?.identifier

    /**用户登录状态*/
    fun isLogin():Boolean{
        /**正式用户登录*/
        return loginInfo !=null && loginInfo?.token !=null
    }

    //当前用户uid
    fun getUid():String?{
        return if(isLogin()) {
            id.toString()
        }else{
            loginInfo?.identifier
        }
    }

    fun getCheckType():Int{
        // Returns 2 for a login holding a token, otherwise 1, which includes guests.
        return if(isLogin()) 2 else 1
    }

    fun exit() {
        IMApp.logout()
        loginInfo = null
        userInfo = null
        GlobalViewModel.exit()
        Config.putString("phone","")
    }

    /**
     * Unlike exit, this keeps userInfo, the stored phone and the IM session.
     */
    fun clear(){
        loginInfo = null
    }

    fun login(){
        EventBus.getDefault().post(LoginEvent)
    }
}
