package com.solrenor.im.detail

import com.solrenor.lib.FIMManager
import com.solrenor.lib.entity.User

/**
 * What the chat details' member dialog does to the user.
 */
class MemberDetailCallback(private val activity: ChatDetailActivity, private val user: User) {

    fun onDeleteFriend() = activity.delFriend(user.id)

    fun onBlack(join: Boolean) = FIMManager.getInstance().setBlack(user.id, join)

    fun onComplain() = ComplainActivity.start(activity, user.id)
}
