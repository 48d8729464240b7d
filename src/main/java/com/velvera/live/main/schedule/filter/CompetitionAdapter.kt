/*
 * Tracks which competitions are toggled on in the filter list. setData resets the selection from
 * the fixed starting choice. Taps, selectAll and selectReverse change it, and result reads it back
 * in list order.
 */
package com.velvera.live.main.schedule.filter

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.entity.Competition
import com.velvera.live.event.FilterRequest

/**
 * The competitions of the filter as toggles. Starts with the ids in selected, or with every
 * competition when there is no earlier choice (null).
 */
class CompetitionAdapter(val request: FilterRequest, selected: List<String>?) :
    BaseAdapter<BaseAdapter.BaseViewHolder>() {

    private var data: List<Competition> = emptyList()

    /**
     * Copied once from the constructor argument and never changed, so each setData starts again
     * from the caller's choice.
     */
    private val chosen: MutableSet<String>? = selected?.toMutableSet()

    private val selectedIds = LinkedHashSet<String>()

    /** The ids of the selected competitions, in list order. */
    val result: List<String>
        get() = data.mapNotNull { it.id }.filter { it in selectedIds }

    init {
        setOnItemClickListener { _, position ->
            data.getOrNull(position)?.id?.let {
                // remove returns false when the id is absent, so a tap adds an unselected id and
                // removes a selected one.
                if (!selectedIds.remove(it)) selectedIds.add(it)
                notifyItemChanged(position)
            }
        }
    }

    fun setData(list: List<Competition>?) {
        data = list ?: emptyList()
        selectedIds.clear()
        // Ids in chosen that are not in the new list are dropped. For example, ids a, b, c with
        // chosen {b, x} select only b.
        data.mapNotNull { it.id }.filterTo(selectedIds) { chosen == null || it in chosen }
        notifyDataSetChanged()
    }

    fun selectAll() {
        data.mapNotNull { it.id }.toCollection(selectedIds)
        notifyDataSetChanged()
    }

    fun selectReverse() {
        // Flips every id: with a, b, c and only b selected, a and c end up selected.
        data.mapNotNull { it.id }.forEach { if (!selectedIds.remove(it)) selectedIds.add(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_filter_competition, this)

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position]
        holder.setOnClickListener()
        holder.getTextView(R.id.tvName).apply {
            text = item.nameZh
            isSelected = item.id in selectedIds
        }
    }
}
