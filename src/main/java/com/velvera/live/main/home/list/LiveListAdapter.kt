/*
 * Wraps a LiveAdapter in the header base adapter with no header layout and empty header and more
 * bindings. It uses the no-live layout as its empty view and keeps the given
 * SubscribeAnchorViewModel as a public property.
 */
package com.velvera.live.main.home.list

import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseHeaderAdapter
import com.velvera.live.R
import com.velvera.live.common.SubscribeAnchorViewModel
import com.velvera.live.main.home.LiveAdapter

class LiveListAdapter(val subscribeAnchorViewModel: SubscribeAnchorViewModel) : BaseHeaderAdapter<LiveAdapter>(LiveAdapter()) {

    override fun getHeaderLayout(): Int {
        return 0
    }

    override fun bindHeader(holder: BaseAdapter.BaseViewHolder) {
    }

    override fun bindMore(holder: BaseAdapter.BaseViewHolder) {
    }

    override fun getEmptyLayout(): Int {
        return R.layout.layout_no_live
    }

}
