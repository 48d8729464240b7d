/*
 * Specializes IndexDetailFragment with its own tab row layout and an IndexDetailRfAdapter that is
 * built on first request and returned on every later call.
 */
package com.velvera.live.match.index

import com.velvera.live.R

class IndexDetailRfFragment:IndexDetailFragment(){
    private val adapter: IndexDetailRfAdapter by lazy {
        IndexDetailRfAdapter()
    }

    companion object {
        const val RF_FRAGMENT_MARKER = 1518059354
    }

    override fun getTableTabResId(): Int {
        return R.layout.item_match_index_basktball_tab_h_rf
    }

    override fun getIndexAdapter(): IndexDetailAdapter {
        return adapter
    }
}
