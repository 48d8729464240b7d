/*
 * Renders one row per basketball player into a stat table. Assigning data replaces the list and
 * redraws every row. Each bound row copies the player's string fields into fixed text views and
 * gets an alternating row background.
 */
package com.velvera.live.match.team.basketball

import android.graphics.Color
import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.getColor
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.entity.BasketballPlayer

class MemberAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    /**
     * Null is allowed and shows an empty table. Every assignment, even of the same list, triggers
     * a full rebind.
     */
    var data: List<BasketballPlayer>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return parent.newBaseViewHolder(R.layout.item_match_detail_basketball_team, this)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Rows at even positions (0, 2, ...) get the _17191D color and odd positions stay
        // transparent, which stripes the table. getOrNull leaves the row untouched when the
        // position is past the list.
        data?.getOrNull(position)?.let { item ->
            holder.itemView.setBackgroundColor(if (position % 2 == 1) Color.TRANSPARENT else R.color._17191D.getColor())

            holder.getTextView(R.id.tvNumber).text = item.number
            holder.getTextView(R.id.tvName).text = item.name
            // A start value of exactly "0" shows "是"; any other value shows "否".
            holder.getTextView(R.id.tvStart).text = if (item.start == "0") "是" else "否"
            holder.getTextView(R.id.tvDuration).text = item.duration
            holder.getTextView(R.id.tvGoal).text = item.goal
            holder.getTextView(R.id.tvBackboard).text = item.backboard
            holder.getTextView(R.id.tvAssist).text = item.assist
            holder.getTextView(R.id.tvShot).text = item.shot
            holder.getTextView(R.id.tvThreePointer).text = item.threePointer
            holder.getTextView(R.id.tvFreeShot).text = item.freeShot
            holder.getTextView(R.id.tvSnatch).text = item.snatch
            holder.getTextView(R.id.tvFrontPlate).text = item.frontPlate
            holder.getTextView(R.id.tvBackPlate).text = item.backPlate
            holder.getTextView(R.id.tvBlockShots).text = item.blockShots
            holder.getTextView(R.id.tvMiss).text = item.miss
            holder.getTextView(R.id.tvFoul).text = item.foul
            holder.getTextView(R.id.tvJiajian).text = item.jiajian
        }
    }
}
