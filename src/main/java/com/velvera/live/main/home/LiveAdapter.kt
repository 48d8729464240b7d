/*
 * Binds Live rooms to one of two row layouts and opens RoomActivity for the tapped Live. mode
 * picks the layout for every row. The data setter calls onDataChanged on each assignment. The
 * click listener registered in init looks up the current data at click time.
 */
package com.velvera.live.main.home

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseAdapter.BaseViewHolder
import com.velvera.base.util.gone
import com.velvera.base.util.loadRound
import com.velvera.base.util.getString
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.entity.Live
import com.velvera.live.room.RoomActivity
import com.velvera.live.utils.getNumber

class LiveAdapter(
    data: List<Live>? = null,
    mode: Int = 0
) : BaseAdapter<BaseViewHolder>() {

    /**
     * Mode 1 uses item_home_live_room and any other value uses item_home_live_right. Changing mode
     * does not refresh existing rows by itself.
     */
    var mode = mode

    init {
        // this.data is read when the click happens, so the listener follows later assignments. A
        // position outside data passes null to RoomActivity.start.
        setOnItemClickListener { view, position ->
            RoomActivity.start(view.context, this.data?.getOrNull(position))
        }
    }

    /**
     * The constructor value is stored without running the setter, so onDataChanged fires only on
     * later assignments.
     */
    var data: List<Live>? = data
        set(value) {
            field = value
            onDataChanged()
        }

    /**
     * The layout resource id doubles as the view type, which lets onCreateViewHolder inflate
     * viewType directly.
     */
    override fun getItemViewType(position: Int): Int {
        when (mode) {
            1 -> {
                return R.layout.item_home_live_room
            }
        }
        return R.layout.item_home_live_right
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder = parent.newBaseViewHolder(viewType, this)

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        data?.getOrNull(position)?.let { live ->
            holder.setOnClickListener()
             with(holder) {
                 getImageView(R.id.ivCover).loadRound(live.cover)
                 getTextView(R.id.tvAnchor).text = live.nickName
                 getTextView(R.id.tvMatch).text = live.short_name_zh
                 getTextView(R.id.tvName).text = live.title
                 val popularity = getNumber(live.heat)
                 // The shown text is the number formatted by getNumber followed directly by the
                 // personSee string.
                 getTextView(R.id.tvMovie).text = "$popularity${getString(R.string.personSee)}"
                 val gifImage = getImageView(R.id.imgGif)
                 // The icon is made visible first, because a recycled holder may still be hidden
                 // from an earlier row.
                 gifImage.visible()
                 // liveType 1, 2 and 4 each choose their own icon, and any other value hides the
                 // icon.
                 when (live.liveType) {
                     1 -> {
                         gifImage.setImageResource( R.mipmap.ic_live_zb)
                     }
                     2 -> {
                         gifImage.setImageResource( R.mipmap.ic_live_qy)
                     }
                     4 -> gifImage.setImageResource( R.mipmap.ic_live_hf)
                     else -> {
                         gifImage.gone()
                     }
                 }
            }
        }
    }

}
