package com.velvera.live.common

import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseRefreshAdapter
import com.velvera.live.R

/** Shows the wrapped adapter's rows, or one "no data" row while it has none. */
class EmptyAdapter<T : BaseAdapter<*>>(adapter: T) : BaseRefreshAdapter<T>(adapter) {
    override fun getEmptyLayoutWhenNoData(): Int = R.layout.layout_fr_no_data
}
