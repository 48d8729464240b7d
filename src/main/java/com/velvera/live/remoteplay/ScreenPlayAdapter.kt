/*
 * Lists DeviceInfo devices, one row each showing the device name. setData keeps a copy of the list
 * and data exposes it. The click listener is registered once per holder, when it is created.
 */
package com.velvera.live.remoteplay

import android.view.ViewGroup
import com.chat.cling.bean.DeviceInfo
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R

class ScreenPlayAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {
    private var items: List<DeviceInfo>? = null

    val data: List<DeviceInfo>?
        get() = items

    fun setData(data: List<DeviceInfo>?) {
        items = data?.toList()
        onDataChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_remote_device, this).apply { setOnClickListener() }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // A null name leaves the row blank.
        holder.getTextView(R.id.tvName).text = items?.get(position)?.name
    }

    override fun getItemCount(): Int = items?.size ?: 0
}
