/*
 * Renders room ad texts as chat rows, each showing its content followed by its url, with the url
 * drawn as a blue link. A row can also show a copy button that puts the url on the clipboard, and
 * a card that opens a private chat with the ad's uid. Assigning data redraws the whole list
 * through onDataChanged.
 */
package com.velvera.live.room.chat

import android.annotation.SuppressLint
import android.view.ViewGroup
import com.blankj.utilcode.util.ColorUtils
import com.bumptech.glide.Glide
import com.solrenor.im.chat.ChatActivity
import com.solrenor.lib.BackgroundTasks
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.solrenor.lib.data.UserData
import com.solrenor.lib.fim.FIMUtils
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.ClipboardUtils
import com.velvera.base.util.gone
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.entity.RoomAdText

class ChatAdAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {
    var data: List<RoomAdText>? = null
        set(value) {
            field = value
            onDataChanged()
        }

    override fun getItemCount(): Int = data?.size ?: 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapter.BaseViewHolder {
        return parent.newBaseViewHolder(R.layout.item_chat_room_ad_hyy_content, this)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BaseAdapter.BaseViewHolder, position: Int) {
        // getOrNull leaves a row unbound when position lies beyond the list.
        data?.getOrNull(position)?.let {
            holder.getTextView(R.id.tvTitle).run {
                text = it.content + it.url
                // The same concatenated text is passed so the url can be found inside it. For
                // example, content "Join " and url "abc" give "Join abc" with "abc" linked.
                FIMUtils.handlerLinkText(
                    this,
                    it.content + it.url,
                    listOf(it.url),
                    ColorUtils.getColor(R.color.font_blue)
                )
            }
            holder.getImageView(R.id.imgCopy).run {
                // Only is_copy() == 1 shows the button, and it copies just the url, not the
                // content. Both branches set visibility so a recycled holder does not keep the
                // previous row's button.
                if (it.is_copy() == 1) {
                    visible()
                    Glide.with(this).asGif().load("file:///android_asset/copyid.gif")
                        .into(this)
                    setOnClickListener { _ ->
                        ClipboardUtils.copyText(it.url)
                        ToastUtil.toastShortMessage(R.string.copy_success)
                    }
                } else {
                    gone()
                }
            }
            holder.getView(R.id.chatCardView).run {
                // uid must be non-null here, and only a positive uid shows the chat card. The else
                // branch hides it again for recycled holders.
                if (it.uid!! > 0) {
                    visible()
                    setOnClickListener { view ->
                        FIMManager.getInstance().getUserInfo("", it.uid!!, 0, 0)
                        // Give the user info request time to load before opening the chat
                        BackgroundTasks.getInstance().postDelayed({
                            val chatKey = FUIKit.createChatKey(
                                it.uid!!, UserData.getUid()
                            )
                            val user = FIMManager.getInstance().getUser(it.uid!!)
                            val userName = user?.nickName ?: ""
                            ChatActivity.chat(view.context, chatKey, userName)
                        }, 1000)
                    }
                } else {
                    gone()
                }
            }
        }
    }
}
