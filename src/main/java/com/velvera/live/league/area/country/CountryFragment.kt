/*
 * Shows the countries of one area as a four-column grid and opens a competition list for the
 * tapped country. It owns no data: the view model, type and area id all come from the parent
 * AreaCompetitionFragment. The grid refreshes whenever that shared view model's countries change.
 */
package com.velvera.live.league.area.country

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.util.getDimen
import com.velvera.live.R
import com.velvera.live.league.area.AreaCompetitionFragment
import com.velvera.live.league.area.AreaCompetitionViewModel
import com.velvera.live.league.area.country.competition.CompetitionActivity

/**
 * 洲际赛事子fragment_洲际赛事
 *
 */
class CountryFragment : BaseFragment<AreaCompetitionViewModel>() {
    /**
     * Reusing the parent's instance means both fragments see the same countries. Outside that
     * parent this returns null and onContentViewCreated observes nothing.
     */
    override fun createViewModel(): AreaCompetitionViewModel? {
        return (parentFragment as? AreaCompetitionFragment)?.viewModel
    }

    override fun getContentLayout(): Int {
        return R.layout.layout_recycler_view
    }

    private val recyclerView: RecyclerView by lazy {
        (findViewById(R.id.recycler_view) as RecyclerView).apply {
            layoutManager = GridLayoutManager(activity, 4)
            val padding = getDimen(R.dimen.dp12)
            setPadding(padding, 0, padding, 0)
        }
    }

    private val type: Int? by lazy {
        (parentFragment as? AreaCompetitionFragment)?.type
    }

    private val areaId: String? by lazy {
        (parentFragment as? AreaCompetitionFragment)?.areaId
    }

    private val adapter: CountryAdapter by lazy {
        CountryAdapter().apply {
            setOnItemClickListener { view, position ->
                data?.getOrNull(position)?.let {
                    CompetitionActivity.start(view.context, this@CountryFragment.type, this@CountryFragment.areaId, it.id, it.nameZh)
                }
            }
        }
    }

    override fun onContentViewCreated(view: View?) {
        super.onContentViewCreated(view)
        recyclerView.adapter = adapter
        viewModel?.countries?.observe(this) {
            adapter.setData(it)
        }
    }
}
