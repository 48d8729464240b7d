/*
 * Shows hot matches as rows. HotRecommendAdapter wraps the inner Adapter in BaseHeaderAdapter and
 * supplies its header hooks. The inner Adapter binds each Match to an item_home_match row with
 * logos, names, score, a live indicator and a sport-specific background. Assigning data does not
 * notify the adapter, so whoever sets it must also request a refresh.
 */
package com.velvera.live.main.home

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseAdapter.BaseViewHolder
import com.velvera.base.adapter.BaseHeaderAdapter
import com.velvera.base.util.ImageLoadUtil
import com.velvera.base.util.getDimen
import com.velvera.base.util.gone
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.entity.Match

class HotRecommendAdapter : BaseHeaderAdapter<HotRecommendAdapter.Adapter>(Adapter()) {

    class Adapter : BaseAdapter<BaseViewHolder>() {

        /**
         * A plain property with no change notification; a null value yields zero rows.
         */
        var data: List<Match>? = null

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolder = parent.newBaseViewHolder(R.layout.item_home_match, this)

        override fun getItemCount(): Int = data?.size ?: 0

        override fun onBindViewHolder(
            holder: BaseViewHolder, position: Int
        ) {
            // getOrNull leaves a row unbound when the position falls outside data.
            data?.getOrNull(position)?.let { match ->
                holder.setOnClickListener()
                with(holder) {
                    getTextView(R.id.tvMatch).text = match.shortNameZh
                    ImageLoadUtil.loadRoundImage(getImageView(R.id.ivHome), match.homeLogo, getDimen(R.dimen.dp15))
                    getTextView(R.id.tvHome).text = match.homeName
                    // The score is split across two views: the home score takes a trailing colon,
                    // so 2 and 1 show as "2:" and "1", which read together as "2:1".
                    getTextView(R.id.tvHomeScore).text = "${match.homeScore}:"
                    getTextView(R.id.tvVisitScore).text = match.awayScore
                    ImageLoadUtil.loadRoundImage(getImageView(R.id.ivVisit), match.awayLogo, getDimen(R.dimen.dp15))
                    getTextView(R.id.tvVisit).text = match.awayName
                    // The indicator is set both ways on every bind, because a recycled holder
                    // keeps its previous visibility.
                    if (match.living()) {
                        getView(R.id.lvLiving).visible()
                    } else {
                        getView(R.id.lvLiving).gone()
                    }
                    val view = getView(R.id.matchInfoContainer)
                    // Type 1 matches get the bg_match_zuqiu background; every other type gets
                    // bg_match_lanqiu.
                    if (match.type == 1) {
                        view.setBackgroundResource(R.mipmap.bg_match_zuqiu)
                    } else {
                        view.setBackgroundResource(R.mipmap.bg_match_lanqiu)
                    }
                }
            }
        }

    }

    override fun getHeaderLayout(): Int = 0

    override fun bindHeader(holder: BaseViewHolder) {
    }

}
