/*
 * Combines a header that shows one post with an inner adapter of comment rows, built on
 * BaseHeaderAdapter. The header exists only while ballCircle is non-null; otherwise
 * getHeaderLayout returns 0. The inner Adapter holds the comment list and a show flag. showDiscuss
 * hides or shows the rows without dropping the data, so turning it back on restores them.
 */
package com.velvera.live.main.home.ballcircle

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseAdapter.BaseViewHolder
import com.velvera.base.adapter.BaseHeaderAdapter
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.entity.BallCircle
import com.velvera.live.entity.BallCircleDiscuss

/**
 * A post (header, once ballCircle is set) and its comments (rows, while showDiscuss).
 */
class BallCircleDetailAdapter : BaseHeaderAdapter<BallCircleDetailAdapter.Adapter>(Adapter()) {

    /**
     * A change redraws everything, since the header may appear or disappear.
     */
    var ballCircle: BallCircle? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Writing it goes through the inner adapter and redraws its rows.
     */
    var showDiscuss: Boolean
        get() = adapter.show
        set(value) {
            adapter.show = value
            adapter.onDataChanged()
        }

    override fun getHeaderLayout(): Int = if (ballCircle == null) 0 else R.layout.item_ball_circle_detail_header

    override fun bindHeader(holder: BaseViewHolder) {
        val circle = ballCircle ?: return
        holder.getTextView(R.id.tvTitle).text = circle.title
        holder.getTextView(R.id.tvName).text = circle.name
        holder.getTextView(R.id.tvTime).text = circle.time
        holder.getTextView(R.id.tvContent).text = circle.content
        holder.getImageView(R.id.ivCover).load(circle.cover)
    }

    class Adapter : BaseAdapter<BaseViewHolder>() {

        /**
         * Changed through showDiscuss, which redraws after setting it.
         */
        internal var show = true

        var data: List<BallCircleDiscuss>? = null
            set(value) {
                field = value
                onDataChanged()
            }

        /** Redraws the row of discuss, changed in place. */
        fun updateDiscuss(discuss: BallCircleDiscuss, position: Int) {
            onItemDataChanged(position)
        }

        /**
         * With show false the count is 0, which hides every row while data is kept.
         */
        override fun getItemCount(): Int = if (show) data?.size ?: 0 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            parent.newBaseViewHolder(R.layout.item_ball_circle_discuss, this)

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            data?.getOrNull(position)?.let {
                // Registers clicks on the row and on imgZan through the base adapter's listeners,
                // on each bind.
                holder.setOnClickListener()
                holder.addOnChildClickListener(R.id.imgZan)
                holder.getImageView(R.id.imgHead).load(it.portrait, R.mipmap.default_head)
                holder.getTextView(R.id.tvName).text = it.nickname
                holder.getTextView(R.id.tvContent).text = it.content
                holder.getTextView(R.id.tvTime).text = it.time
                holder.getTextView(R.id.tvLikes).text = "${it.zan}"
                // An is_zan of 1 shows the liked icon; any other value shows the unliked one.
                holder.getImageView(R.id.imgZan).setImageResource(if (it.is_zan == 1) R.mipmap.dianzan2 else R.mipmap.dianzan1)
            }
        }
    }
}
