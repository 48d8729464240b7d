/*
 * Wraps a LiveAdapter in the refreshable base adapter with no header: the layout is 0 and the
 * header bind is empty. It supplies the no-data layout as its empty view.
 */
package com.velvera.live.main.home.history

import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseRefreshAdapter
import com.velvera.live.R
import com.velvera.live.main.home.LiveAdapter

class WatchHistoryAdapter : BaseRefreshAdapter<LiveAdapter>(LiveAdapter()) {
    override fun getHeaderLayout(): Int {
        return 0
    }

    override fun bindHeader(holder: BaseAdapter.BaseViewHolder) {
    }

    override fun getEmptyLayoutWhenNoData(): Int {
        return R.layout.layout_fr_no_data
    }
}
