/*
 * Wraps a LiveAdapter in a header adapter. It has no header layout, shows the no-live layout when
 * empty, and binds nothing for the header or more rows.
 */
package com.velvera.live.main.home.playback

import com.velvera.base.adapter.BaseAdapter.BaseViewHolder
import com.velvera.base.adapter.BaseHeaderAdapter
import com.velvera.live.R
import com.velvera.live.main.home.LiveAdapter

class PlaybackAdapter : BaseHeaderAdapter<LiveAdapter>(LiveAdapter())
{
    override fun getHeaderLayout(): Int = 0
    override fun bindHeader(holder: BaseViewHolder)
    {

    }

    override fun getEmptyLayout() = R.layout.layout_no_live

    override fun bindMore(holder: BaseViewHolder)
    {

    }
}
