/*
 * Shows a live room's chat list with a title header, two kinds of ad rows, image messages and text
 * messages. getItemViewType picks a layout resource id from each message's msgtype and returns it
 * as the view type, and onBindViewHolder switches on that same id to fill the matching views. A
 * placeholder message is put into data at construction, so a new adapter starts with the header
 * row. Text rows get their spans from handlerEmojiText, and image rows get their size from
 * getImageParams.
 */
package com.velvera.live.room.chat

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.ColorUtils
import com.solrenor.im.view.NetImageView
import com.solrenor.im.view.UserIcon
import com.solrenor.lib.activity.PhotoPagerActivity
import com.solrenor.lib.entity.EntityUtil
import com.solrenor.lib.entity.Message
import com.solrenor.lib.fim.FIMUtils
import com.solrenor.lib.fim.FaceManager
import com.solrenor.lib.http.GsonMgr
import com.solrenor.lib.utils.StringUitls
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.SpannableBuilder
import com.velvera.base.util.gone
import com.velvera.base.util.getColor
import com.velvera.base.util.getDimen
import com.velvera.base.util.load
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.MarqueeText
import java.util.regex.Pattern

/**
 * marqueeText supplies the chat_url handed to the header's ChatSpotLayout, and it is read on each
 * header bind, so reassigning it only affects later binds.
 */
class ChatRoomMessageAdapter(var marqueeText: MarqueeText?) : MessageAdapter() {

    /**
     * Seeds a message with msgtype 1000001, which getItemViewType maps to the title header layout.
     */
    init {
        data.add(Message().apply {
            msgtype = 1000001
        })
    }

    /**
     * After the parent merges the history, the more flag is switched off for every batch, and the
     * whole list is redrawn because the inserted range is not tracked here.
     */
    override fun addHistory(messages: List<Message>) {
        super.addHistory(messages)
        setHasMore(false)
        notifyDataSetChanged()
    }

    /**
     * A null or unlisted msgtype falls to the plain message layout, so msgtype 1, 22 and 1000000
     * all share item_chat_room_message and are told apart in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data?.get(position)?.msgtype) {
            19 -> R.layout.item_chat_room_ad
            10012 -> R.layout.item_chat_room_ad_hy
            1000001 -> R.layout.item_chat_room_message_title_header
            4 -> R.layout.item_adapter_room_image
            else -> R.layout.item_chat_room_message
        }
    }

    override fun onBindViewHolder(holder: BaseAdapter.BaseViewHolder, position: Int) {
        // Positions past the end of data are ignored instead of throwing.
        val item = data.getOrNull(position) ?: return
        when (holder.itemViewType) {
            R.layout.item_chat_room_message_title_header -> {
                holder.setOnClickListener()
                val spotLayout = holder.getView<ChatSpotLayout>(R.id.spotLayout)
                spotLayout.chatUrl = marqueeText?.chat_url
                // If serverConfig has no value yet, the header keeps the title and visibility it
                // already had, including those left by an earlier bind of a recycled holder.
                val config = GlobalViewModel.serverConfig.value
                if (config != null) {
                    if (!TextUtils.isEmpty(config.chatroom_content)) {
                        spotLayout.setTitle(config.chatroom_content)
                    }
                    if (config.showAds()) {
                        spotLayout.visible()
                    } else {
                        spotLayout.gone()
                    }
                }
            }

            R.layout.item_chat_room_message_system -> {
                holder.setOnLongClickListener()
                holder.getTextView(R.id.tvContent).text = ""
            }

            R.layout.item_chat_room_ad -> {
                holder.setOnClickListener()
                val adMessage = EntityUtil.getAdMessage(item.content)
                if (adMessage != null) {
                    holder.getImageView(R.id.imgAd).load(adMessage.img)
                    holder.getTextView(R.id.tvName).text = adMessage.title
                    holder.getTextView(R.id.tvContent).text = adMessage.content
                }
            }

            R.layout.item_chat_room_ad_hy -> {
                // The message content carries the same JSON shape as MarqueeText, and its
                // room_ad_title and room_ad_data feed ChatWelLayout.
                val model = GsonMgr.getGson().fromJson(item.content, MarqueeText::class.java)
                val welLayout = holder.getView<ChatWelLayout>(R.id.welLayout)
                if (model.room_ad_title.isNotEmpty()) {
                    welLayout.visible()
                    welLayout.setTitle(model.room_ad_title)
                    welLayout.setData(model.room_ad_data)
                } else {
                    welLayout.gone()
                }
            }

            R.layout.item_adapter_room_image -> {
                holder.setOnLongClickListener()
                holder.setOnClickListener()
                val imageView = holder.getView<NetImageView>(R.id.content_image_iv)
                val nameTextView = holder.getTextView(R.id.tvName)
                val iconView = holder.getView<UserIcon>(R.id.icVip)
                // getImageParams changes and returns the same LayoutParams object; with a zero
                // width or height, the size left by a recycled view stays.
                imageView.layoutParams = getImageParams(
                    imageView.layoutParams,
                    item.messageInfo.width,
                    item.messageInfo.height
                )
                val url = item.messageInfo.url
                imageView.setUrl(url, true)
                imageView.setTransparentBack()
                // Host and admin flags are reset before the role check because holders are
                // recycled and a previous row may have set them.
                iconView.setUserLevel(item.vipLevel)
                iconView.setHost(false)
                iconView.setAdmin(false)
                var colorId = R.color._007EFF
                when {
                    item.isAdmin == 2 -> {
                        // 群主
                        iconView.setHost(true)
                        colorId = R.color._5CABFC
                    }
                    item.isAdmin == 1 -> {
                        // 管理员
                        iconView.setAdmin(true)
                        colorId = R.color._5CABFC
                    }
                }
                nameTextView.text = item.nickname
                nameTextView.setTextColor(ColorUtils.getColor(colorId))
                // Tapping the image opens PhotoPagerActivity on a one-item list holding only this
                // message's URL, at index 0.
                imageView.setOnClickListener {
                    val images = ArrayList<String>()
                    images.add(url)
                    PhotoPagerActivity.start(images, 0)
                }
            }

            R.layout.item_chat_room_message -> {
                holder.setOnLongClickListener()
                holder.setOnClickListener()
                holder.getTextView(R.id.tvName).gone()
                val messageView = holder.getView<View>(R.id.itemMessage)
                val iconView = holder.getView<UserIcon>(R.id.icVip)
                val messageTextView = holder.getTextView(R.id.tvMessage)
                val cardLayout = holder.getView<CardView>(R.id.cardLayout)
                var colorId = R.color._007EFF
                iconView.visible()
                // The nickname is cut on the Message itself, so the shortened name stays in data
                // and is also what the link handling below receives; a 10-character name keeps its
                // first 8.
                if (item.nickname.length > 8) {
                    item.nickname = item.nickname.substring(0, 8)
                }
                iconView.setUserLevel(item.vipLevel)
                iconView.setHost(false)
                iconView.setAdmin(false)
                when {
                    item.isAdmin == 2 -> {
                        // 群主
                        iconView.setHost(true)
                        colorId = R.color._5CABFC
                    }
                    item.isAdmin == 1 -> {
                        // 管理员
                        iconView.setAdmin(true)
                        colorId = R.color._5CABFC
                    }
                }
                // msgtype 1000000 is drawn as a bare notice with no VIP icon and no name prefix,
                // in 10sp text with a larger top margin than other messages.
                if (item.msgtype == 1000000) {
                    iconView.gone()
                    messageTextView.text = item.content
                    messageTextView.textSize = 10F
                    messageTextView.setTextColor(ColorUtils.getColor(R.color.white))
                    cardLayout.setCardBackgroundColor(getColor(R.color.chat_item_color))
                    getDimen(R.dimen.dp8).also {
                        messageTextView.setPadding(it, it, it, it)
                    }
                    val params = messageView.layoutParams as LinearLayout.LayoutParams
                    params.setMargins(
                        0, getDimen(R.dimen.dp10), 0, getDimen(R.dimen.dp4)
                    )
                    messageView.layoutParams = params
                } else {
                    // A msgtype 22 message whose content parses as a channel message is rewritten
                    // in place to msgtype 1 with the inner content, so later binds take the normal
                    // text path directly; if parsing gives null, the raw content is shown.
                    if (item.msgtype == 22) {
                        val message = EntityUtil.getChannelMessage(item.content)
                        if (message != null) {
                            item.content = message.content
                            item.msgtype = 1
                        }
                    }
                    messageTextView.textSize = 12F
                    // The name prefix uses colorId, so hosts and admins get _5CABFC and everyone
                    // else _007EFF.
                    handlerEmojiText(messageTextView, item.content, item.nickname, colorId)
                    cardLayout.setCardBackgroundColor(getColor(R.color.chat_item_color))
                    cardLayout.setPadding(0, 0, 0, 0)
                    getDimen(R.dimen.dp4).also {
                        messageTextView.setPadding(it, it, it, it)
                    }
                    messageTextView.setTextColor(ColorUtils.getColor(R.color.white))
                    val params = messageView.layoutParams as LinearLayout.LayoutParams
                    params.setMargins(
                        0, 0, 0, getDimen(R.dimen.dp4)
                    )
                    messageView.layoutParams = params
                }
                // URLs are searched in item.content after any type 22 rewrite, and
                // FIMUtils.handlerLinkText then works on a text view that already holds the emoji
                // text.
                val urls = StringUitls.getUrlFromText(item.content)
                if (urls.size > 0) {
                    FIMUtils.handlerLinkText(
                        messageTextView,
                        item.nickname,
                        item.content,
                        urls,
                        colorId,
                        ColorUtils.getColor(colorId)
                    )
                }
            }
        }

    }

    /**
     * Fits an image into a 540-pixel box while keeping its aspect ratio, using integer division:
     * 1080x720 gives 540x360, and 600x1200 gives 270x540. Null params return null, and a zero
     * width or height leaves the params unchanged.
     */
    private fun getImageParams(
        params: ViewGroup.LayoutParams?,
        width: Int,
        height: Int
    ): ViewGroup.LayoutParams? {
        if (params == null) {
            return null
        }
        val maxValue = 540
        if (width != 0 && height != 0) {
            if (width > height) {
                params.width = maxValue
                params.height = maxValue * height / width
            } else {
                params.width = maxValue * width / height
                params.height = maxValue
            }
        }
        return params
    }

    /**
     * Splits content into plain and emoji spans, then builds a spannable with an optional "name: "
     * prefix. Null or empty content is set as it is, with no name prefix.
     */
    private fun handlerEmojiText(comment: TextView, content: String?, nameText: String?, colorId: Int) {
        if (content == null || content.isEmpty()) {
            comment.text = content
        } else {
            val spanList = ArrayList<Span>()
            // Matches the shortest bracketed run with no whitespace, such as "[smile]". Only
            // tokens that FaceManager.getEmoji resolves become images, and any other token stays
            // inside the surrounding plain text.
            val pattern = Pattern.compile("\\[(\\S+?)\\]")
            val matcher = pattern.matcher(content)
            var startIndex = 0
            while (matcher.find()) {
                val group = matcher.group()
                val bitmap = FaceManager.getEmoji(group)
                if (bitmap != null) {
                    val start = matcher.start()
                    val end = matcher.end()
                    // startIndex marks the end of the last resolved emoji, so the text between
                    // emojis, including unresolved tokens, becomes one plain span. For "a[x]b"
                    // with [x] resolved, the spans are "a", "[x]" and "b".
                    if (startIndex < start) {
                        val text = content.substring(startIndex, start)
                        spanList.add(Span(text))
                    }
                    val text = content.substring(start, end)
                    spanList.add(Span(text, bitmap))
                    startIndex = end
                }
            }
            if (startIndex < content.length) {
                val text = content.substring(startIndex, content.length)
                spanList.add(Span(text))
            }
            val builder = SpannableBuilder.newInstance()
            if (nameText?.isNotEmpty()!!) {
                builder.appendText(R.dimen.sp12, colorId, "$nameText: ")
            }
            for (span in spanList) {
                if (span.bitmap == null) {
                    // Plain spans pass through GlobalViewModel.secretContent before display, while
                    // emoji spans keep their bracket text next to the bitmap.
                    builder.appendText(GlobalViewModel.secretContent(span.text))
                } else {
                    builder.appendBitmap(span.text, span.bitmap)
                }
            }
            comment.text = builder.result
        }
    }

    /**
     * One piece of message text, where a null bitmap marks plain text.
     */
    class Span(val text: String, val bitmap: Bitmap? = null)

    var callback: Callback? = null

    interface Callback {
        fun saveToGallery(image: String?, requestPermission: Boolean)
    }

}
