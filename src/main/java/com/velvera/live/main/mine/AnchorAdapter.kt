/*
 * Shows a list of Live entries as rows with a portrait, a name and a live indicator, and opens the
 * room for an entry's roomId when its row is tapped. Assigning data redraws the whole list, and
 * the click listener set up in init looks the entry up again by position at tap time.
 */
package com.velvera.live.main.mine

import android.graphics.drawable.AnimationDrawable
import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.invisible
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.entity.Live
import com.velvera.live.room.RoomActivity

class AnchorAdapter(
    val layout: Int = R.layout.item_mine_anchor
) : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    /**
     * A new list triggers notifyDataSetChanged, so every row rebinds; null counts as an empty
     * list, since getItemCount returns 0.
     */
    var data: List<Live>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        setOnItemClickListener { itemView, position ->
            val live = data?.getOrNull(position)
            if (live != null) {
                live.roomId?.let { RoomActivity.start(itemView.context, it) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        parent.newBaseViewHolder(layout, this)

    override fun getItemCount() = data?.size ?: 0

    override fun onBindViewHolder(holder: BaseAdapter.BaseViewHolder, position: Int) {
        data?.getOrNull(position)?.let { item ->
            holder.setOnClickListener()
            holder.getImageView(R.id.ivPortrait).load(item.portrait)
            holder.getTextView(R.id.tvName).text = item.nickName
            val livingIcon = holder.getImageView(R.id.living)

            // Rows are recycled, so both branches set the icon's visibility; the as? cast leaves a
            // drawable that is not an AnimationDrawable unstarted.
            if (item.living()) {
                livingIcon.visible()
                (livingIcon.drawable as? AnimationDrawable)?.start()
            } else {
                livingIcon.invisible()
            }
        }
    }
}
