/*
 * Shows a match's key events from an untyped list of maps. Each row gets the minute, the player
 * name on the home or away side, and the event's icon. IconAdapter builds its legend from the same
 * EVENTS map by position, so the order of its entries is the legend's order.
 */
package com.velvera.live.match.realtime.football

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.gone
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.visible
import com.velvera.live.R

/**
 * The key events: each item's "time" (minute), "type", "position" (1 home, 2 away) and
 * "player_name", on the home or the away side of the row.
 */
class EventAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    /**
     * linkedMapOf keeps the insertion order, which IconAdapter relies on when it picks entries by
     * position.
     */
    companion object {
        /** Event type to its icon and name: goal, corner, yellow card, red card, penalty. */
        val EVENTS = linkedMapOf(
            1 to (R.mipmap.ic_event_goal to R.string.schedule_event_goal),
            2 to (R.mipmap.ic_event_corner to R.string.schedule_event_corner),
            3 to (R.mipmap.ic_event_yellow to R.string.schedule_event_yellow),
            4 to (R.mipmap.ic_event_red to R.string.schedule_event_red),
            8 to (R.mipmap.ic_event_penalty to R.string.schedule_event_penalty)
        )
    }

    private var items: List<*>? = null

    fun setData(list: List<*>?) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_match_event, this)

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // An item that is not a map returns early and leaves the recycled row showing what it was
        // bound to before.
        val item = items?.getOrNull(position) as? Map<*, *> ?: return
        // Any position other than 1, including a missing one, puts the name on the away side.
        val home = (item["position"] as? Number)?.toInt() == 1
        val icon = EVENTS[(item["type"] as? Number)?.toInt()]?.first
        // The time is truncated to whole minutes, so 45.0 shows as 45'. A missing time shows only
        // the apostrophe.
        holder.getTextView(R.id.tvTime).text = "${(item["time"] as? Number)?.toInt() ?: ""}'"
        holder.getTextView(R.id.tvHome).text = if (home) item["player_name"]?.toString() else null
        holder.getTextView(R.id.tvAway).text = if (home) null else item["player_name"]?.toString()
        holder.getImageView(R.id.ivIcon).apply {
            // A type missing from EVENTS, for example 5, hides the icon.
            if (icon == null) gone() else {
                visible()
                setImageResource(icon)
            }
        }
    }
}
