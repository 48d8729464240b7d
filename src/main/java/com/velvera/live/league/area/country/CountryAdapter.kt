/*
 * Holds a replaceable list of countries and draws each row from item_league_library with its logo
 * and Chinese name. setData swaps the whole list and redraws every row. Taps go through
 * BaseViewHolder's click wiring.
 */
package com.velvera.live.league.area.country

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.entity.Country

/** The countries of an area as a grid of flags and names. */
class CountryAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    private var items: List<Country>? = null

    val data: List<Country>? get() = items

    fun setData(list: List<Country>?) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_league_library, this)

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // getOrNull skips binding when the position is past the end of the list.
        data?.getOrNull(position)?.let {
            holder.setOnClickListener()
            holder.getImageView(R.id.ivLogo).load(it.logo)
            holder.getTextView(R.id.tvName).text = it.nameZh
        }
    }
}
