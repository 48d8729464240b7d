/*
 * Shows the delete-friend confirmation through NAskDialog, with its title and text taken from
 * resources, and passes both answers on to the caller's Callback unchanged.
 */
package com.solrenor.im.common

import android.content.Context
import com.solrenor.R

/**
 * Asks before a friend is deleted.
 */
object AskDialog {

    interface Callback {
        fun onPositive()
        fun onNegative()
    }

    fun askDeleteFriend(ctx: Context, cb: Callback) {
        NAskDialog.show(ctx, ctx.getString(R.string.ask_title_unsubscribe_anchor), ctx.getString(R.string.ask_content_delete_friend),
            object : NAskDialog.Callback {
                override fun onPositive() = cb.onPositive()
                override fun onNegative() = cb.onNegative()
            })
    }
}
