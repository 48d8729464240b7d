/*
 * Draws the chat header's collapsible panel, which starts expanded and folds when adminLayout is
 * tapped or when a task posted in init fires five seconds later. open() only applies isOpen to the
 * views, so isOpen has to be changed before calling it. Tapping registerLayout opens chatUrl,
 * which the adapter sets while binding.
 */
package com.velvera.live.room.chat

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solrenor.lib.BackgroundTasks
import com.solrenor.lib.fim.FIMUtils
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.live.R

class ChatSpotLayout : LinearLayout {

    private var isOpen = true

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val layout = inflate(context, R.layout.item_chat_room_message_spot, this)
        adminLayout = layout.findViewById(R.id.adminLayout)
        imgGirl = layout.findViewById(R.id.imgGirl)
        imgArrow = layout.findViewById(R.id.imgArrow)
        imgArrowDown = layout.findViewById(R.id.imgArrowDown)
        contentLayout = layout.findViewById(R.id.contentLayout)
        tvTitle = layout.findViewById(R.id.tvTitle)
        layout.findViewById<View>(R.id.registerLayout).setOnClickListener {
            FIMUtils.openUrl(it.context, chatUrl)
        }
        adminLayout?.setOnClickListener {
            isOpen = !isOpen
            open()
        }
        open()
        // Collapse automatically after five seconds
        BackgroundTasks.getInstance().postDelayed({
            // The delayed task collapses the panel whatever taps came before it, so a panel the
            // user reopened within five seconds still closes.
            isOpen = false
            open()
        }, 5_000L)
    }

    fun open() {
        if (isOpen) {
            imgGirl.visible()
            imgArrow?.gone()
            imgArrowDown?.visible()
            contentLayout.visible()
        } else {
            imgGirl.gone()
            imgArrow?.visible()
            imgArrowDown?.gone()
            contentLayout.gone()
        }
    }

    fun setTitle(str: String) {
        tvTitle?.text = str
    }

    var chatUrl: String? = null
    /**
     * These initializers run before a secondary constructor's body, so the views found in init()
     * are not reset to null afterwards.
     */
    private var adminLayout: View? = null
    private lateinit var imgGirl: ImageView
    private var imgArrow: ImageView? = null
    private var imgArrowDown: ImageView? = null
    private lateinit var contentLayout: View
    private var tvTitle: TextView? = null

}
