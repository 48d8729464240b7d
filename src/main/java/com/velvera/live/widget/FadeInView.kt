/*
 * A row showing a message sender's head image and nickname. Every constructor inflates the same
 * layout into this view. updateMessage fills in the image and name. It also wires the tvLook click
 * to post a FadeInMessageEvent carrying that message on the default EventBus, so whatever
 * subscribes to that event handles the tap.
 */
package com.velvera.live.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solrenor.lib.entity.Message
import com.velvera.base.util.load
import com.velvera.live.R
import com.velvera.live.event.FadeInMessageEvent
import org.greenrobot.eventbus.EventBus

class FadeInView : LinearLayout {

    /**
     * These lookups are lazy, so they must run after the constructor's inflate has added the
     * children; updateMessage is their first use.
     */
    private val imgHead by lazy { findViewById<ImageView>(R.id.imgHead) }
    private val tvName by lazy { findViewById<TextView>(R.id.tvName) }
    private val tvLook by lazy { findViewById<TextView>(R.id.tvLook) }

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.item_chat_message_come, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.item_chat_message_come, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.item_chat_message_come, this)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.item_chat_message_come, this)
    }

    fun updateMessage(message: Message) {
        imgHead.load(message.headurl, R.mipmap.default_head)
        tvName.text = message.nickname
        // Each call replaces the previous click listener, so a tap always posts the message from
        // the latest updateMessage.
        tvLook.setOnClickListener {
            EventBus.getDefault().post(FadeInMessageEvent(message))
        }
    }
}
