/*
 * Shows the shop mall screen with the money value from User.userInfo, a grid of goods fed from the
 * view model's goodsList, and entry points to integral details, the rules and clock-in dialogs and
 * the exchange list. The activity registers on the default EventBus in onCreate and unregisters in
 * onDestroy, so ExchangeEvent posts reach onExchange on the main thread only while it is alive.
 */
package com.velvera.live.main.mine.shopmall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.getDimen
import com.velvera.base.widget.MediaGridInset
import com.velvera.live.R
import com.velvera.live.entity.ShopMall
import com.velvera.live.entity.User
import com.velvera.live.event.ExchangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShopMallActivity : BaseStatefulActivity<ShopMallViewModel>() {

    companion object {
        fun start(context: Context?) {
            if (context != null) {
                context.startActivity(Intent(context, ShopMallActivity::class.java))
            }
        }
    }

    private val shopMallAdapter: ShopMallAdapter by lazy { ShopMallAdapter() }
    /**
     * Refers to this activity itself, resolved on first use.
     */
    private val context: ShopMallActivity by lazy { this }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_mall)
        EventBus.getDefault().register(this)
        // A null userInfo or money renders as the text "null", because the template prints null
        // values.
        findViewById<TextView>(R.id.tvJiFen).text = "${User.userInfo?.money}"
        findViewById<RecyclerView>(R.id.shopList).adapter = shopMallAdapter
        // The grid decoration is built from 3 and the dp8 dimension.
        findViewById<RecyclerView>(R.id.shopList).addItemDecoration(MediaGridInset(3, getDimen(R.dimen.dp8), true))
        viewModel.goodsList.observeForever { shopMallAdapter.setData(it as ArrayList<ShopMall?>) }
        viewModel.loadGoodsList()

        (titleBar.addTextMenu(getString(R.string.integralDetail), R.color.transparent, 14, {
            IntegralActivity.start(it.context)
        }) as TextView)
                .setTextColor(resources.getColor(R.color._0D0D0D))
        findViewById<ImageView>(R.id.ivRule).setOnClickListener { ShopRuleDialog.show(it.context) }
        // The rule image opens ShopRuleDialog, while the text beside it opens ClockInDialog.
        findViewById<TextView>(R.id.ivRuleDesc).setOnClickListener { ClockInDialog.show(it.context) }
        findViewById<LinearLayout>(R.id.myExchange).setOnClickListener { ExchangeActivity.start(it.context) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, and without it the default bus would keep a
        // reference to the destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExchange(event: ExchangeEvent) {

    }

}
