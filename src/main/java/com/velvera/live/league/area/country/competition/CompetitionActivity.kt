/*
 * Lists the competitions of one country in a four-column grid, titled with the country name. The
 * caller passes type, area id, country id and name through start as intent extras, and onCreate
 * reads them lazily. onCreate then binds the adapter, subscribes to the view model's competitions
 * and asks it to load them for that type, area and country.
 */
package com.velvera.live.league.area.country.competition

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.activity.BaseRefreshActivity
import com.velvera.base.util.getDimen
import com.velvera.live.R
import com.velvera.live.league.area.AreaCompetitionViewModel
import com.velvera.live.main.schedule.library.LeagueLibraryMatchAdapter
import java.io.Serializable

class CompetitionActivity : BaseRefreshActivity<AreaCompetitionViewModel>() {
    companion object {
        fun start(context: Context?, type: Int?, areaId: String?, countryId: String?, country: String?) {
            context?.let {
                val intent = Intent(it, CompetitionActivity::class.java)
                // The cast selects the Serializable overload, so a boxed Integer or null is
                // stored. getIntExtra then reads the Integer back, and a null type yields the
                // default 1.
                intent.putExtra("type", type as Serializable?)
                intent.putExtra("areaId", areaId)
                intent.putExtra("countryId", countryId)
                intent.putExtra("country", country)
                it.startActivity(intent)
            }
        }
    }

    private val type: Int by lazy { intent.getIntExtra("type", 1) }
    private val areaId: String? by lazy { intent.getStringExtra("areaId") }
    private val countryId: String? by lazy { intent.getStringExtra("countryId") }
    private val country: String? by lazy { intent.getStringExtra("country") }

    private val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = GridLayoutManager(this@CompetitionActivity, 4)
            val padding = getDimen(R.dimen.dp5)
            setPadding(padding, padding, padding, padding)
        }
    }
    private val adapter: LeagueLibraryMatchAdapter by lazy {
        LeagueLibraryMatchAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before recyclerView is first touched, since its lazy initializer looks the
        // view up in this layout.
        setContentView(R.layout.layout_recycler_view)
        title = country

        recyclerView.adapter = adapter
        viewModel?.competitions?.observe(this) { adapter.setData(it) }
        viewModel?.getAreaCompetition(type, areaId, countryId)
    }
}
