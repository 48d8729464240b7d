/*
 * Binds exchange records to rows showing picture, name, time and address, and registers two
 * buttons on each row as child clicks. The whole list is replaced by setData and read back by
 * getData.
 */
package com.velvera.live.main.mine.shopmall

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.api.WebUtil
import com.velvera.live.entity.ExchangeDetail
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The user's exchanges; buttonAddress and buttonQQ go to the item-child listener. */
class ExchangeAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    private var data: ArrayList<ExchangeDetail?> = ArrayList()

    fun setData(list: ArrayList<ExchangeDetail?>) {
        // The passed list is held, not copied, so the caller's later changes show up at the next
        // bind.
        data = list
        notifyDataSetChanged()
    }

    fun getData(): List<*> = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        parent.newBaseViewHolder(R.layout.item_exchange, this)

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Null entries still count in getItemCount but bind nothing.
        val item = data[position] ?: return
        holder.getImageView(R.id.ivIcon).load(WebUtil.getWebUrl(item.img))
        holder.getTextView(R.id.tvName).text = item.name
        holder.getTextView(R.id.tvTime).text =
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(item.time * 1000))
        holder.getTextView(R.id.tvAddress).text =
            if (item.address.isNullOrEmpty()) holder.context.getString(R.string.mine_no_address) else item.address
        holder.addOnChildClickListener(R.id.buttonAddress)
        holder.addOnChildClickListener(R.id.buttonQQ)
    }
}
