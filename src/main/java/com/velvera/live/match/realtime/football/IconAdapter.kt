/*
 * Lists the icon and name of each event type in EventAdapter.EVENTS, one row per entry, in the
 * map's order.
 */
package com.velvera.live.match.realtime.football

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R

/** The legend of the event icons. */
class IconAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_event_icon, this)

    override fun getItemCount(): Int = EventAdapter.EVENTS.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // elementAt walks the entries on each bind. position always stays below EVENTS.size
        // because that size is the item count.
        val (icon, label) = EventAdapter.EVENTS.entries.elementAt(position).value
        holder.getImageView(R.id.ivIcon).setImageResource(icon)
        holder.getTextView(R.id.tvName).setText(label)
    }
}
