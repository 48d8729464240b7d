/*
 * Carries one sign status integer and a companion flag constant.
 */
package com.velvera.live.entity

class UserSignStatus {
    companion object{
        const val USER_SIGN_STATUS_FLAG = 1596785292.toInt()
    }
    //status  0 ：签过   1没签
    var status : Int = 0
}
