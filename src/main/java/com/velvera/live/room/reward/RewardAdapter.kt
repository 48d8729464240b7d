/*
 * Appends each gift notice at the bottom and, on the main thread's handler, schedules its removal
 * four seconds later. Rows show the sender, gift name and count through room_reward, next to the
 * gift icon.
 */
package com.velvera.live.room.reward

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.im.message.GroupNotice
import com.velvera.live.R
import com.velvera.live.api.WebUtil

/**
 * The gifts sent in the room, each row shown for a few seconds, the newest at the bottom.
 */
class RewardAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    private val data = ArrayList<GroupNotice.GiftNotice>()
    private val handler = Handler(Looper.getMainLooper())

    fun onGiftNotice(n: GroupNotice.GiftNotice?) {
        // A null notice is ignored and schedules nothing.
        n ?: return
        data.add(n)
        notifyItemInserted(data.size - 1)
        handler.postDelayed({
            // Looked up again at removal because earlier removals shift positions. With A at 0 and
            // B at 1, once A goes, B sits at 0. If the notice is already gone, nothing happens.
            val at = data.indexOf(n)
            if (at >= 0) {
                data.removeAt(at)
                notifyItemRemoved(at)
            }
        }, SHOW_MS)
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_room_reward, this)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val n = data[position]
        holder.getTextView(R.id.tvReward).text =
            holder.context.getString(R.string.room_reward, n.nickname, n.giftName, n.count)
        holder.getImageView(R.id.ivGift).load(WebUtil.getWebUrl(n.giftIcon))
    }

    companion object {
        private const val SHOW_MS = 4000L
    }
}
