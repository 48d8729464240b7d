/*
 * Feeds a queue owned by the caller through a ViewFlipper, one welcome line at a time. addText
 * enqueues a line and, when idle, starts the runnable next. That runnable shows one line and
 * re-posts itself every two seconds. When the queue is empty it hides the flipper. The running
 * flag keeps only one chain of posts alive, and stop cancels that chain and empties the queue.
 */
package com.velvera.live.room.chat

import android.content.Context
import android.widget.TextView
import android.widget.ViewFlipper
import com.velvera.base.widget.AutoText
import com.velvera.base.util.gone
import com.velvera.live.R
import java.util.LinkedList

/**
 * Shows queued welcome lines one at a time in the flipper, each for a moment, coloured by the VIP
 * tier of the user it greets; the flipper hides once the queue is shown.
 */
class FlipperViewUtil(
    private val ctx: Context?,
    private val flipper: ViewFlipper,
    private val queue: LinkedList<AutoText>
) {
    /**
     * True while a chain of delayed posts of next is pending; it stops addText from starting a
     * second chain.
     */
    private var running = false

    private val next = object : Runnable {
        override fun run() {
            val text = queue.poll()
            if (text == null || ctx == null) {
                running = false
                flipper.gone()
                return
            }
            flipper.addView(TextView(ctx).apply {
                this.text = text.text
                textSize = 12f
                maxLines = 1
                setTextColor(ctx.resources.getColor(R.color.white))
                // The tier is vipLevel divided by ten: vipLevel 35 gives tier 3 and colour
                // _8889FA. Tiers outside 3 to 5 use chat_item_color.
                setBackgroundColor(ctx.resources.getColor(tierColor(text.vipLevel / 10)))
            })
            // After the first line the flipper holds two views. Showing the new one and dropping
            // the old one leaves a single child between runs.
            if (flipper.childCount > 1) {
                flipper.showNext()
                flipper.removeViewAt(0)
            }
            flipper.postDelayed(this, SHOW_MS)
        }
    }

    fun addText(t: AutoText) {
        queue.add(t)
        if (!running) {
            running = true
            next.run()
        }
    }

    fun stop() {
        flipper.removeCallbacks(next)
        queue.clear()
        running = false
    }

    private fun tierColor(tier: Int) = when (tier) {
        3 -> R.color._8889FA
        4 -> R.color._9964F8
        5 -> R.color._D94FCD
        else -> R.color.chat_item_color
    }

    companion object {
        private const val SHOW_MS = 2000L
    }
}
