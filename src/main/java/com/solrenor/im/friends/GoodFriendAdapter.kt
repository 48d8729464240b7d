/*
 * Shows the friend list under a header that holds search, application and group buttons and an
 * unread badge. The outer class supplies the header and empty layouts and keeps references to the
 * header views; the inner Adapter binds one row per User. Setting friendList is the entry point:
 * it pushes the list into the inner adapter and refreshes both. A row shows a letter heading only
 * where the first letter changes, so the list is expected to arrive grouped by firstLetter.
 */
package com.solrenor.im.friends

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solrenor.R
import com.solrenor.im.conversion.SearchActivity
import com.solrenor.im.detail.MemberDetailActivity
import com.solrenor.lib.FIMManager
import com.solrenor.lib.entity.User
import com.solrenor.lib.fim.FIMUtils
import com.solrenor.lib.ui.gatherimage.UserIconView
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseRefreshAdapter
import com.velvera.base.util.gone
import com.velvera.base.util.getString
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.visible

class GoodFriendAdapter : BaseRefreshAdapter<GoodFriendAdapter.Adapter>(Adapter()) {

    class Adapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

        /**
         * Setting this refreshes the adapter at once; a null list gives zero items.
         */
        var data: List<User>? = null
            set(value) {
                field = value
                onDataChanged()
            }


        init {
            setOnItemClickListener { itemView, position ->
                data?.getOrNull(position)?.also {
                    MemberDetailActivity.start(itemView.context, it.id, 0, "")
                }
            }
        }


        /**
         * There is one row type; the layout id serves as the view type, which onCreateViewHolder
         * passes to newBaseViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return R.layout.item_fr_friend
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return parent.newBaseViewHolder(viewType, this)
        }

        override fun getItemCount(): Int {
            return data?.size ?: 0
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            data?.getOrNull(position)?.apply {
                holder.setOnClickListener()
                val header = holder.getView(R.id.headerView) as UserIconView
                header.setIconUrls(arrayListOf(headUrl))
                header.showAnchor(userType == 1)
                // A non-blank name from FIMManager takes priority over nickName; either one is
                // shown with two trailing spaces.
                val remark = FIMManager.getInstance().getUserName(id.toInt())
                if (remark == null || remark.trim().isEmpty()) {
                    holder.getTextView(R.id.userName).text = "${nickName}  "
                } else {
                    holder.getTextView(R.id.userName).text = "${remark}  "
                }
                val lastOnlineText = FIMUtils.getLastLogoutTime(lastlogouttime)
                if (lastOnlineText.isEmpty()) {
                    holder.getTextView(R.id.onlineTextView).gone()
                } else {
                    holder.getTextView(R.id.onlineTextView).visible()
                    holder.getTextView(R.id.onlineTextView).text =
                        lastOnlineText + getString(R.string.online)
                }
                // Made visible first because a recycled holder may still hide the heading from an
                // earlier row.
                holder.getView(R.id.letterView).visible()
                // Letters A, A, B give headings at positions 0 and 2 and none at 1, since row 1
                // has the same letter as row 0.
                if (position == 0) {
                    holder.getTextView(R.id.fistLetter).text = firstLetter
                } else if (position > 0) {
                    if (data!![position - 1].firstLetter == firstLetter) {
                        holder.getView(R.id.letterView).gone()
                    } else {
                        holder.getTextView(R.id.fistLetter).text = firstLetter
                    }
                }
            }

        }

    }

    override fun getHeaderLayout(): Int {
        return R.layout.fragment_fr_goodfriend_header
    }

    /**
     * Refreshes the inner adapter through its data setter, then refreshes the outer wrapper.
     */
    var friendList: List<User>? = null
        set(value) {
            field = value
            adapter.data = value
            onDataChanged()
        }

    /**
     * Before bindHeader runs, tvUnread and badge are null and the update is skipped; bindHeader
     * later applies the stored count.
     */
    var unReadCount = 0
        set(value) {
            field = value
            updateUnReadCount()
        }

    var tvUnread: TextView? = null

    var badge: View? = null

    private fun updateUnReadCount() {
        tvUnread?.text = unReadCount.toString()
        // The badge shows only for a positive count, while the text is set even for 0.
        if (unReadCount > 0) {
            badge?.visible()
        } else {
            badge?.gone()
        }
    }

    override fun bindHeader(holder: BaseAdapter.BaseViewHolder?) {
        holder?.apply {
            this.getView(R.id.search).setOnClickListener { SearchActivity.start(it.context) }
            this.getView(R.id.buttonApplication).setOnClickListener {
                ApplicationActivity.start(it.context)
            }
            this.getView(R.id.buttonGroup).setOnClickListener { GroupActivity.start(it.context) }
            tvUnread = this.getTextView(R.id.tvUnread)
            badge = this.getView(R.id.badge)
            updateUnReadCount()
        }
    }

    override fun getEmptyLayoutWhenNoData(): Int {
        return R.layout.layout_fr_no_message
    }
}
