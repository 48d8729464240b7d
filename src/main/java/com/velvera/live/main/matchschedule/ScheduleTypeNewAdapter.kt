/*
 * Binds a list of matches into schedule rows. Each row shows the date, teams, scores with an arrow
 * beside the higher score, logos, time, a live or status label, and a nested anchor list. A date
 * header appears only where the day differs from the row above. Setting data rebinds through
 * onDataChanged, and tapping a row opens RoomActivity for that match. The calendar icon is
 * reported through the adapter's child-click listener.
 */
package com.velvera.live.main.matchschedule

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.solrenor.lib.utils.TimeUtil
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseAdapter.BaseViewHolder
import com.velvera.base.util.ImageLoadUtil
import com.velvera.base.util.getDimen
import com.velvera.base.util.getString
import com.velvera.base.util.gone
import com.velvera.base.util.invisible
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.toInt
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.entity.Match
import com.velvera.live.main.schedule.ScheduleListFragment
import com.velvera.live.main.schedule.StreamingAnchorAdapter
import com.velvera.live.room.RoomActivity

class ScheduleTypeNewAdapter : BaseAdapter<BaseViewHolder>()
{

    /**
     * Each assignment calls onDataChanged; null gives zero rows.
     */
    var data: List<Match>? = null
        set(value)
        {
            field = value
            onDataChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = parent.newBaseViewHolder(R.layout.item_schedule_match_type, this)

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, @SuppressLint("RecyclerView") position: Int)
    {
        // A position outside the list binds nothing.
        data?.getOrNull(position)?.let { dataBean ->
            holder.setOnClickListener()
            // matchTime is multiplied by 1000 before each date and time helper, so it is held in
            // seconds.
            val date = ScheduleListFragment.getDateString(dataBean.matchTime * 1000)
            holder.getTextView(R.id.tvDate).text = date
            holder.getTextView(R.id.tvHome).text = dataBean.homeName
            holder.getTextView(R.id.tvVisit).text = dataBean.awayName

            val homeScore = dataBean.homeScore
            val awayScore = dataBean.awayScore
            // When showScore() is false, both scores read "-" and both arrows are hidden.
            if (dataBean.showScore())
            {
                holder.getTextView(R.id.tvScoreHome).text = homeScore
                holder.getTextView(R.id.tvScoreAway).text = awayScore
                // If either score string is empty, no comparison is made and both arrows are
                // hidden.
                if (homeScore.isNotEmpty() && awayScore.isNotEmpty())
                {
                    // Scores are compared after toInt, so "3" against "1" shows the home arrow,
                    // and equal scores hide both arrows.
                    if (homeScore.toInt() > awayScore.toInt())
                    {
                        holder.getImageView(R.id.arrowHome).visible()
                        holder.getImageView(R.id.arrowAway).invisible()
                    }
                    else if (homeScore.toInt() < awayScore.toInt())
                    {
                        holder.getImageView(R.id.arrowHome).invisible()
                        holder.getImageView(R.id.arrowAway).visible()
                    }
                    else
                    {
                        holder.getImageView(R.id.arrowHome).invisible()
                        holder.getImageView(R.id.arrowAway).invisible()
                    }
                }
                else
                {
                    holder.getImageView(R.id.arrowHome).invisible()
                    holder.getImageView(R.id.arrowAway).invisible()
                }
            }
            else
            {
                holder.getTextView(R.id.tvScoreHome).text = "-"
                holder.getTextView(R.id.tvScoreAway).text = "-"
                holder.getImageView(R.id.arrowHome).invisible()
                holder.getImageView(R.id.arrowAway).invisible()
            }

            ImageLoadUtil.loadRoundImage(holder.getImageView(R.id.ivHome), dataBean.homeLogo, getDimen(R.dimen.dp14))
            ImageLoadUtil.loadRoundImage(holder.getImageView(R.id.ivVisit), dataBean.awayLogo, getDimen(R.dimen.dp14))
            holder.getTextView(R.id.tvTime).text = TimeUtil.formatTime(dataBean.matchTime * 1000)

            // A live row is red, and its label is playVideo when the host list has entries, else
            // living.
            if (dataBean.living())
            {
                //只要有直播中的项就显示
                if (dataBean.host != null && dataBean.host?.size != 0)
                    holder.getTextView(R.id.tvStatus).text = getString(R.string.playVideo)
                else
                    holder.getTextView(R.id.tvStatus).text = getString(R.string.living)

                holder.getTextView(R.id.tvStatus).setTextColor(Color.RED)
                holder.getTextView(R.id.tvTime).setTextColor(Color.RED)
            }
            else
            {
                // A row that is not live shows status_2 and sets both colours back, since a
                // recycled row may still be red from a live match.
                holder.getTextView(R.id.tvStatus).text = dataBean.status_2
                holder.getTextView(R.id.tvStatus).setTextColor(ColorUtils.getColor(R.color._0D0D0D))
                holder.getTextView(R.id.tvTime).setTextColor(ColorUtils.getColor(R.color._0D0D0D))
            }


            holder.getTextView(R.id.tvType).text = dataBean.shortNameZh

            // A new anchor adapter is built from the whole match on every bind.
            val anchorAdapter = StreamingAnchorAdapter(dataBean)
            (holder.getView(R.id.rvAnchor) as RecyclerView).adapter = anchorAdapter
            // The divider and anchor area show only when host is non-null and non-empty.
            if (dataBean.host != null && dataBean.host?.size != 0)
            {
                holder.getView(R.id.lineLayout).visible()
                holder.getView(R.id.anchorLayout).visible()
            }
            else
            {
                holder.getView(R.id.lineLayout).gone()
                holder.getView(R.id.anchorLayout).gone()
            }
            // The date header shows on the first row and wherever the day changes. For two matches
            // on the same day, only the first row shows it.
            if (position > 0)
            {
                val lastBean = data?.get(position - 1)
                // lastBean cannot be null here, because data held this row and position - 1 is at
                // least 0.
                if (ScheduleUtil.isSameDay(dataBean.matchTime * 1000, lastBean!!.matchTime * 1000))
                {
                    holder.getView(R.id.dateButton).gone()
                }
                else
                {
                    holder.getView(R.id.dateButton).visible()
                }
            }
            else
            {
                holder.getView(R.id.dateButton).visible()
            }

            // The listener is set again on each bind, so it holds this row's match id and type.
            holder.itemView.setOnClickListener {
                RoomActivity.start(holder.itemView.context, matchId = dataBean.id, matchType = dataBean.type)
            }
            // Calendar taps go to the adapter's child-click handling and are not handled in this
            // class.
            holder.addOnChildClickListener(R.id.imgCalendar)
        }


    }
}
