/*
 * Builds the wallet list: a header layout with coin balance, money and recharge and withdraw
 * buttons, followed by task rows from the nested TaskAdapter. WalletActivity fills
 * TaskAdapter.data and listens for clicks on each row's button, which this adapter registers
 * during binding.
 */
package com.velvera.live.main.mine.wallet

import android.graphics.Color
import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseHeaderAdapter
import com.velvera.base.util.getColor
import com.velvera.base.util.getString
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.entity.Task
import com.velvera.live.entity.User
import com.velvera.live.main.mine.wallet.recharge.RechargeActivity
import com.velvera.live.main.mine.wallet.withdraw.WithdrawActivity

class WalletAdapter : BaseHeaderAdapter<WalletAdapter.TaskAdapter>(TaskAdapter()) {

    class TaskAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

        /**
         * Null until the activity supplies tasks; a null list counts as zero rows.
         */
        var data: List<Task>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return parent.newBaseViewHolder(R.layout.item_my_wallet_task, this)
        }

        override fun getItemCount(): Int {
            return data?.size ?: 0
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            data?.getOrNull(position)?.let {
                holder.getImageView(R.id.ivIcon).load(it.icon)
                holder.getTextView(R.id.tvName).text = it.name
                holder.getTextView(R.id.tvReward).text =
                    holder.context.getString(R.string.rewardMoney, "" + it.coin)
                // Registers the row button so the item-child click listener set in WalletActivity
                // receives its taps with the row position.
                holder.addOnChildClickListener(R.id.button)
                val button = holder.getTextView(R.id.button)
                // Styles the button by task status: 0 is to do, 1 is reward ready, 2 is finished;
                // other values leave the button's text and style untouched.
                when (it.status) {
                    0 -> {
                        button.text = getString(R.string.makeTask)
                        button.setTextColor(getColor(R.color._FF4949))
                        button.setBackgroundResource(R.drawable.shape_my_wallet_task_todo)
                    }
                    1 -> {
                        button.text = getString(R.string.reward)
                        button.setTextColor(Color.WHITE)
                        button.setBackgroundResource(R.drawable.shape_my_wallet_task_get)
                    }
                    2 -> {
                        button.text = getString(R.string.finishAll)
                        button.setTextColor(getColor(R.color._878787))
                        // A transparent background, so finished tasks show plain grey text.
                        button.setBackgroundColor(Color.TRANSPARENT)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun getHeaderLayout(): Int {
        return R.layout.activity_my_wallet
    }

    override fun bindHeader(holder: BaseAdapter.BaseViewHolder?) {
        holder?.let {
            // Falls back to 0 when no user info is cached.
            it.getTextView(R.id.tvMyBallCoin).text = "${User.userInfo?.balance ?: 0}"
            it.getTextView(R.id.tvMyMoney).text = User.userInfo?.moneyString
            // Click listeners are set again on every header bind.
            it.getView(R.id.buttonRecharge).setOnClickListener {
                RechargeActivity.start(it.context)
            }
            it.getView(R.id.buttonWithdraw).setOnClickListener {
                WithdrawActivity.start(it.context)
            }
        }
    }
}
