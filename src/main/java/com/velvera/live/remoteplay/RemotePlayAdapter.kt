/*
 * Lists casting devices of two kinds, LelinkServiceInfo and DeviceInfo, in one list and shows each
 * row's name. setData keeps a copy of the list, and data exposes that copy to callers.
 */
package com.velvera.live.remoteplay

import android.view.ViewGroup
import com.chat.cling.bean.DeviceInfo
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R

/**
 * Lelink receivers and DLNA renderers in one list, a row each with the device name.
 */
class RemotePlayAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {
    private var items: List<Any>? = null

    val data: List<Any>?
        get() = items

    fun setData(data: List<Any>?) {
        // toList makes a new list, so later changes to the caller's list do not reach the adapter.
        items = data?.toList()
        onDataChanged()
    }

    /**
     * The click listener is registered once, when the holder is created, not on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_remote_device, this).apply { setOnClickListener() }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Any other item type leaves the name empty.
        holder.getTextView(R.id.tvName).text = when (val item = items?.get(position)) {
            is LelinkServiceInfo -> item.name
            is DeviceInfo -> item.name
            else -> null
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0
}
