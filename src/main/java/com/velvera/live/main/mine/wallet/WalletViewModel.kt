package com.velvera.live.main.mine.wallet

import androidx.lifecycle.MutableLiveData
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.MineApi
import com.velvera.live.api.Model
import com.velvera.live.api.call
import com.velvera.live.entity.IntegralDetail
import com.velvera.live.entity.Task
import com.velvera.live.entity.User

/** The wallet: tasks with their rewards, the ball-coin bill, recharge and withdrawal. */
class WalletViewModel : BaseViewModel<Model>() {

    val tasks = MutableLiveData<List<Task>?>()

    val bill = MutableLiveData<List<IntegralDetail>>()

    /** The ball coins after a recharge or withdrawal. */
    val balance = MutableLiveData<Long>()

    fun getTask() {
        MineApi.api.tasks(User.token).call { tasks.value = it }
    }

    /** Claims a finished task's reward; the points and the task list follow. */
    fun rewardTask(id: String) {
        MineApi.api.rewardTask(User.token, id).call {
            GlobalViewModel.getUserInfo()
            getTask()
        }
    }

    fun loadBill() {
        MineApi.api.bill(User.token).call { bill.value = it }
    }

    fun recharge(amount: Int) {
        MineApi.api.recharge(User.token, amount).call { onBalance(it) }
    }

    fun withdraw(amount: Int) {
        MineApi.api.withdraw(User.token, amount).call { onBalance(it) }
    }

    private fun onBalance(coins: Long) {
        User.userInfo?.balance = coins
        GlobalViewModel.getUserInfo()
        balance.value = coins
    }
}
