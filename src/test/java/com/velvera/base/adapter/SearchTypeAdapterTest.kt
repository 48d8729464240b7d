/*
 * Checks that SearchTypeAdapter, given the current type "live", lists only the other types, in the
 * order all, anchor, match. It binds a row in the _333333 colour and reports the tapped name to
 * its listener. The list is laid out by hand at 480x1000 so that every row is bound.
 */
package com.velvera.base.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.R
import com.velvera.base.util.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SearchTypeAdapterTest {

    @Test
    fun pickerListsTheOtherTypesAndReportsTheTappedOne() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val live = activity.getString(R.string.search_type_live)
        // App.searchTypeName is set to the same current type that is passed to the adapter.
        App.searchTypeName = live
        var picked: String? = null
        val adapter = SearchTypeAdapter(live, object : SearchTypeAdapter.Listener {
            override fun searchTypeChanged(context: Context, type: String?) {
                picked = type
            }
        })
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
            activity.setContentView(this)
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 1000)
        }
        val names = listOf(R.string.search_type_all, R.string.search_type_anchor, R.string.search_type_match).map { activity.getString(it) }
        // The live entry is absent, so three names remain in a fixed order.
        assertEquals(names, adapter.data)

        val row = list.findViewHolderForAdapterPosition(2)!!.itemView as TextView
        assertEquals(names[2], row.text.toString())
        // The third row, which is not the current type, uses the _333333 text colour; a tap
        // reports that row's name.
        assertEquals(activity.getColor(R.color._333333), row.currentTextColor)
        row.performClick()
        assertEquals(names[2], picked)
    }
}
