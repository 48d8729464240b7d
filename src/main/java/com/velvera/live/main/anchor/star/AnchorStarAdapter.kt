/*
 * Binds a nullable list of anchors to rows showing a portrait, name, description and live icon,
 * and opens a member detail screen when a row's subscribe button is tapped. Assigning data stores
 * the list and then calls onDataChanged. A null list gives zero rows.
 */
package com.velvera.live.main.anchor.star

import android.view.ViewGroup
import com.solrenor.im.detail.MemberDetailActivity
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.gone
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.entity.IMAnchor

class AnchorStarAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    var data: List<IMAnchor>? = null
        set(value) {
            field = value
            onDataChanged()
        }

    init {
        // The row is looked up with getOrNull, so a click whose index is outside data does
        // nothing. free_id is passed as both long arguments, with an empty string last.
        setOnItemChildClickListener { view, i ->
            if (view.id == R.id.subscribeButton) {
                data?.getOrNull(i)?.let {
                    MemberDetailActivity.start(view.context, it.free_id.toLong(), it.free_id.toLong(), "")
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return parent.newBaseViewHolder(R.layout.item_anchor_star, this)
    }

    override fun getItemCount() = data?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        data?.getOrNull(position)?.let {
            with(holder) {
                setOnClickListener()
                addOnChildClickListener(R.id.subscribeButton)
                getImageView(R.id.ivPortrait).load(it.portrait)
                getTextView(R.id.tvName).text = it.nickname
                getTextView(R.id.tvHeat).text = it.desc
                getTextView(R.id.tvName).text = it.nickname
                // Both branches set visibility because holders are reused, so a recycled row that
                // showed the live icon must hide it again.
                if (it.living()) {
                    getImageView(R.id.iconLive).visible()
                } else {
                    getImageView(R.id.iconLive).gone()
                }
            }
        }
    }
}
