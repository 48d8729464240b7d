/*
 * Drives the wallet screen's rows, then the recharge, withdraw and bill screens, and checks each
 * step against Mine.demo's balance, points and task map. Tasks and sign-in days are cleared and
 * one sign-in is made first, so the task rows start from a known state. Row 0 holds the balance
 * and the recharge button. Rows 1 to 4 carry task buttons with different effects: a point claim,
 * two tab jumps posted as GoMainEvent, and a share. The balance saved before recharging is the
 * base for both money steps, so recharge must run before withdraw.
 */
package com.velvera.live.main.mine

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.lib.event.GoMainEvent
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.MineApi
import com.velvera.live.api.Model
import com.velvera.live.common.TipDialog
import com.velvera.live.entity.User
import com.velvera.live.main.mine.wallet.WalletActivity
import com.velvera.live.main.mine.wallet.bill.BillActivity
import com.velvera.live.main.mine.wallet.recharge.RechargeActivity
import com.velvera.live.main.mine.wallet.withdraw.WithdrawActivity
import com.velvera.net.StandIn
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class WalletTest {

    @Test
    fun wallet_claimTabJumpShareRechargeWithdrawAndBill() {
        Mine.login()
        Mine.demo.tasks.clear()
        Mine.demo.signDays.clear()
        StandIn.first(with(Model) { MineApi.api.sign(User.token).unwrap() })
        val points = Mine.demo.points
        val screen = Robolectric.buildActivity(WalletActivity::class.java).setup()
        val wallet = screen.get()
        val list = wallet.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals("${Mine.demo.balance}", Mine.row<TextView>(list, 0, R.id.tvMyBallCoin).text.toString())
        Mine.row<View>(list, 1, R.id.button).performClick()
        // Task 1 reaching state 2 marks the claim as done, and the claim adds 10 to the points
        // left after sign-in.
        StandIn.until { Mine.demo.tasks["1"] == 2 }
        assertEquals(points + 10, Mine.demo.points)
        Mine.row<View>(list, 0, R.id.buttonRecharge).performClick()
        assertEquals(RechargeActivity::class.java.name, Mine.next(wallet))
        val tabs = mutableListOf<Int>()
        // An anonymous subscriber collects each mainTab posted while it is registered; the taps on
        // rows 2 and 3 must post tabs 1 and 2, in that order.
        val main = object { @Subscribe fun on(e: GoMainEvent) { tabs += e.mainTab } }
        EventBus.getDefault().register(main)
        Mine.row<View>(list, 2, R.id.button).performClick()
        Mine.row<View>(list, 3, R.id.button).performClick()
        EventBus.getDefault().unregister(main)
        assertEquals(listOf(1, 2), tabs)
        GlobalViewModel.shareConfig.value = StandIn.first(with(Model) { api.shareConfig().unwrap() })
        Mine.row<View>(list, 4, R.id.button).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
        // Task 4 is awaited only after the screen is paused and stopped, as happens when the share
        // chooser covers it.
        screen.pause().stop()
        StandIn.until { Mine.demo.tasks["4"] == 1 }

        val balance = Mine.demo.balance
        val recharge = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
        recharge.findViewById<EditText>(R.id.etAmount).setText("50")
        recharge.findViewById<View>(R.id.btnSubmit).performClick()
        StandIn.until { recharge.isFinishing }
        assertEquals(balance + 50, Mine.demo.balance)

        val withdraw = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        withdraw.findViewById<EditText>(R.id.etAmount).setText("20")
        withdraw.findViewById<View>(R.id.btnSubmit).performClick()
        StandIn.until { withdraw.supportFragmentManager.findFragmentByTag(TipDialog::class.qualifiedName)?.view != null }
        // Withdrawing 20 from balance + 50 leaves balance + 30; the TipDialog view appearing is
        // the sign that the request came back.
        assertEquals(balance + 30, Mine.demo.balance)

        val bill = Robolectric.buildActivity(BillActivity::class.java).setup().get()
        // Row 0 of the integral list shows the 20 just withdrawn as -20.
        assertEquals("-20", Mine.row<TextView>(bill.findViewById(R.id.tvIntegral), 0, R.id.tvCount).text.toString())
    }
}
