/*
 * Shows a chat-room member's profile under the name they use in that room; start stores uid and
 * roomId as extras that displayName reads back.
 */
package com.solrenor.im.groupdetail

import android.content.Context
import android.content.Intent
import com.solrenor.im.detail.MemberDetailActivity
import com.solrenor.lib.FIMManager
import com.solrenor.lib.entity.User

/**
 * A chat-room member's profile, named as the member shows in the room.
 */
class ChatMemberDetailActivity : MemberDetailActivity() {

    companion object {
        fun start(ctx: Context, uid: Long, roomId: Int) {
            ctx.startActivity(Intent(ctx, ChatMemberDetailActivity::class.java)
                .putExtra("uid", uid).putExtra("roomId", roomId))
        }
    }

    /**
     * A missing roomId extra reads as 0, and an empty room name falls back to the parent's
     * displayName.
     */
    override fun displayName(user: User): String =
        FIMManager.getInstance().getShowName(user.id.toInt(), intent.getIntExtra("roomId", 0).toLong())
            .ifEmpty { super.displayName(user) }
}
