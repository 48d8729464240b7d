/*
 * Binds mall goods to rows, and each row's button exchanges points for that good by its id. After
 * a successful exchange it refreshes the global user info so the points total changes, and posts
 * an ExchangeEvent on the default bus for any subscriber.
 */
package com.velvera.live.main.mine.shopmall

import android.view.ViewGroup
import com.blankj.utilcode.util.ToastUtils
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.MineApi
import com.velvera.live.api.WebUtil
import com.velvera.live.api.call
import com.velvera.live.entity.ShopMall
import com.velvera.live.entity.User
import com.velvera.live.event.ExchangeEvent
import org.greenrobot.eventbus.EventBus

/** The goods with their price; the button exchanges points for one of them. */
class ShopMallAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    private var data: ArrayList<ShopMall?> = ArrayList()

    fun setData(list: ArrayList<ShopMall?>) {
        data = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        parent.newBaseViewHolder(R.layout.item_shop_mall, this)

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = data[position] ?: return
        holder.getImageView(R.id.ivIcon).load(WebUtil.getWebUrl(item.img))
        holder.getTextView(R.id.tvName).text = item.name
        // mine_points_price is a format string that is filled with the price.
        holder.getTextView(R.id.tvPrice).text = holder.context.getString(R.string.mine_points_price, item.price)
        // Set again on every bind, so a recycled row's button exchanges the item that row
        // currently shows.
        holder.getView(R.id.button).setOnClickListener {
            MineApi.api.exchange(User.token, item.id).call {
                ToastUtils.showShort(R.string.mine_exchanged)
                GlobalViewModel.getUserInfo()
                EventBus.getDefault().post(ExchangeEvent())
            }
        }
    }
}
