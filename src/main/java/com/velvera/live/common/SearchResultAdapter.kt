package com.velvera.live.common

import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseHeaderAdapter
import com.velvera.live.R

/**
 * Wraps the rows of one kind of search result: a "no results" row while there are none, and the
 * loading row until finishLoadMore.
 */
class SearchResultAdapter<T : BaseAdapter<*>>(adapter: T) : BaseHeaderAdapter<T>(adapter) {

    override fun getHeaderLayout(): Int = 0

    override fun bindHeader(holder: BaseAdapter.BaseViewHolder) {
    }

    override fun getEmptyLayout(): Int = R.layout.layout_search_no_result
}
