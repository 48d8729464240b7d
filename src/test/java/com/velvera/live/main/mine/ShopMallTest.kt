/*
 * A single Robolectric test of the points mall for the demo user. It starts the user with 1000
 * points and no sign days, then checks the shown balance and the goods list against the store. It
 * then opens the rule dialogs, checks in for +10 points, exchanges the first item for 300 points,
 * sets that exchange's address, and checks the points history.
 */
package com.velvera.live.main.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvera.live.R
import com.velvera.live.common.TipDialog
import com.velvera.live.main.mine.shopmall.AddressActivity
import com.velvera.live.main.mine.shopmall.ClockInDialog
import com.velvera.live.main.mine.shopmall.ExchangeActivity
import com.velvera.live.main.mine.shopmall.IntegralActivity
import com.velvera.live.main.mine.shopmall.ShopMallActivity
import com.velvera.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ShopMallTest {

    @Test
    fun pointsMall_checkInExchangeAddressAndHistory() {
        StandIn.connect()
        // These changes come before login, which loads the user's info. Clearing signDays lets
        // today's check-in go through.
        Mine.demo.points = 1000
        Mine.demo.signDays.clear()
        Mine.login()
        val mall = Robolectric.buildActivity(ShopMallActivity::class.java).setup().get()
        assertEquals("1000", mall.findViewById<TextView>(R.id.tvJiFen).text.toString())
        val goods = mall.findViewById<RecyclerView>(R.id.shopList)
        StandIn.until { goods.adapter!!.itemCount == Mine.store.goods.size }

        mall.findViewById<View>(R.id.ivRule).performClick()
        // ivRule shows the TipDialog, and ivRuleDesc shows the ClockInDialog, whose view is waited
        // for.
        StandIn.until { mall.supportFragmentManager.findFragmentByTag(TipDialog::class.qualifiedName) != null }
        mall.findViewById<View>(R.id.ivRuleDesc).performClick()
        StandIn.until { mall.supportFragmentManager.findFragmentByTag(ClockInDialog::class.qualifiedName)?.view != null }
        val clockIn = mall.supportFragmentManager.findFragmentByTag(ClockInDialog::class.qualifiedName)!!.requireView()
        clockIn.findViewById<View>(R.id.button).performClick()
        // The button is disabled once the check-in is done: 1000 + 10 = 1010 points.
        StandIn.until { !clockIn.findViewById<View>(R.id.button).isEnabled }
        assertEquals(1010, Mine.demo.points)

        // Exchanging the first item costs 300 points: 1010 - 300 = 710.
        Mine.row<View>(goods, 0, R.id.button).performClick()
        StandIn.until { Mine.demo.exchanges.size == 1 }
        assertEquals(710, Mine.demo.points)

        val exchanges = Robolectric.buildActivity(ExchangeActivity::class.java).setup().get()
        // tvExchange is the exchange list. Its first row's address button opens AddressActivity.
        Mine.row<View>(exchanges.findViewById(R.id.tvExchange), 0, R.id.buttonAddress).performClick()
        assertEquals(AddressActivity::class.java.name, Mine.next(exchanges))
        val address = Robolectric.buildActivity(AddressActivity::class.java).setup().get()
        address.findViewById<EditText>(R.id.etAddress).setText("1 Stadium Road")
        address.findViewById<View>(R.id.btnSubmit).performClick()
        StandIn.until { address.isFinishing }
        // The address is saved on the first exchange record in the store.
        assertEquals("1 Stadium Road", Mine.demo.exchanges[0]["address"])

        val history = Robolectric.buildActivity(IntegralActivity::class.java).setup().get()
        // The first history row shows the exchange as "-300". A second row must also be laid out.
        val record = Mine.row<TextView>(history.findViewById(R.id.tvIntegral), 0, R.id.tvCount)
        assertEquals("-300", record.text.toString())
        assertNotNull(Mine.row<TextView>(history.findViewById(R.id.tvIntegral), 1, R.id.tvName))
    }
}
