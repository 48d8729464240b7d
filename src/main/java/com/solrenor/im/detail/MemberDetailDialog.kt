/*
 * Lists three actions, and the tapped index picks the callback: 0 deletes, 1 blacklists, anything
 * else complains. canJoinBlack sets both the second label and the join value passed on.
 */
package com.solrenor.im.detail

import android.app.AlertDialog
import android.content.Context
import com.solrenor.R

/**
 * The actions on a friend: delete, blacklist (join or leave), complain.
 */
object MemberDetailDialog {

    fun show(ctx: Context?, canJoinBlack: Boolean, cb: MemberDetailCallback) {
        // A null context shows nothing.
        ctx ?: return
        val items = arrayOf(
            ctx.getString(R.string.im_delete_friend),
            ctx.getString(if (canJoinBlack) R.string.im_join_black else R.string.im_leave_black),
            ctx.getString(R.string.im_complain))
        AlertDialog.Builder(ctx).setItems(items) { _, which ->
            when (which) {
                0 -> cb.onDeleteFriend()
                1 -> cb.onBlack(canJoinBlack)
                else -> cb.onComplain()
            }
        }.show()
    }
}
