/*
 * Inflates the room notice layout into this vertical LinearLayout and binds a ChatAdAdapter to its
 * list. setTitle and setData then fill the title and the ad lines.
 */
package com.velvera.live.room.chat

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvera.live.R
import com.velvera.live.entity.RoomAdText

/**
 * The room's notice in the chat: a title over its ad lines.
 */
class ChatWelLayout : LinearLayout {

    /**
     * Looked up lazily because this child exists only after init has inflated the layout.
     */
    private val tvTitle by lazy { findViewById<TextView>(R.id.tvWelTitle) }
    private val adapter = ChatAdAdapter()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        orientation = VERTICAL
        // Inflated with this view as root, so the layout's views become direct children of this
        // vertical LinearLayout.
        inflate(context, R.layout.layout_room_chat_wel, this)
        findViewById<RecyclerView>(R.id.rvWelAd).adapter = adapter
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setData(list: List<RoomAdText>) {
        adapter.data = list
    }
}
