package com.velvera.live.main.schedule

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvera.live.R
import com.velvera.live.Screens
import com.velvera.live.api.Model
import com.velvera.live.api.getCompetitions
import com.velvera.live.event.FilterRequest
import com.velvera.live.main.schedule.filter.CompetitionAdapter
import com.velvera.live.main.schedule.filter.MatchFilterActivity
import com.velvera.net.StandIn
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

class FilterResults {
    var result: FilterRequest.Result? = null

    @Subscribe
    fun on(result: FilterRequest.Result) {
        this.result = result
    }
}

@RunWith(RobolectricTestRunner::class)
class MatchFilterTest {

    @Test
    fun competitionFilter_selectAllInvertConfirm() {
        StandIn.connect()
        val request = FilterRequest(1, listOf(FilterRequest.Entry(0, listOf("l2"))))
        val intent = Intent(RuntimeEnvironment.getApplication(), MatchFilterActivity::class.java).putExtra("request", request)
        val activity = Robolectric.buildActivity(MatchFilterActivity::class.java, intent).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.rvMatch).adapter as CompetitionAdapter
        val level1 = StandIn.first(Model.getCompetitions(1, 1)).map { it.id }
        Screens.until { adapter.itemCount == level1.size }
        assertEquals(listOf("l2"), adapter.result)
        activity.findViewById<View>(R.id.tvSelectAll).performClick()
        assertEquals(level1, adapter.result)
        activity.findViewById<View>(R.id.tvSelectReverse).performClick()
        assertEquals(emptyList<String>(), adapter.result)
        activity.findViewById<View>(R.id.tvSelectReverse).performClick()

        val results = FilterResults()
        EventBus.getDefault().register(results)
        try {
            activity.findViewById<View>(R.id.confirmButton).performClick()
        } finally {
            EventBus.getDefault().unregister(results)
        }
        assertEquals(level1, results.result!!.competitions)
        assertTrue(activity.isFinishing)
    }
}
