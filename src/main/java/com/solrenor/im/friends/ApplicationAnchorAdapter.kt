/*
 * Draws each user in anchors with the anchor badge always on. Tapping a row opens
 * MemberDetailActivity by uid, with fid 0 and no extra.
 */
package com.solrenor.im.friends

import android.view.ViewGroup
import com.solrenor.R
import com.solrenor.im.detail.MemberDetailActivity
import com.solrenor.lib.entity.User
import com.solrenor.lib.ui.gatherimage.UserIconView
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder

/**
 * The recommended anchors to make friends with; a tap opens the anchor.
 */
class ApplicationAnchorAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    private var anchors: List<User>? = null

    /**
     * Only stores the list; the caller has to trigger a redraw for it to appear.
     */
    fun setData(list: List<User>?) {
        anchors = list
    }

    init {
        // Reads anchors at tap time, so a row tapped after the list shrank opens nothing.
        setOnItemClickListener { view, position ->
            anchors?.getOrNull(position)?.let { MemberDetailActivity.start(view.context, it.id, 0, "") }
        }
    }

    override fun getItemCount() = anchors?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_fr_anchor, this).apply { setOnClickListener() }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // A missing list or position leaves the holder unchanged.
        val anchor = anchors?.getOrNull(position) ?: return
        holder.getView<UserIconView>(R.id.headerView).apply {
            setIconUrl(anchor.headUrl)
            showAnchor(true)
        }
        holder.getTextView(R.id.userName).text = anchor.nickName
    }
}
