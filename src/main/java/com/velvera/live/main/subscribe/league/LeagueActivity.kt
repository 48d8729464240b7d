/*
 * Lists every league and toggles its subscription. The list comes from one getLeagues request,
 * while the subscribed state lives in GlobalViewModel.starLeague. A button tap sends starLeague
 * with the opposite state. On success the starred list is requested again, and its change redraws
 * every row.
 */
package com.velvera.live.main.subscribe.league

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.activity.BaseTitleBarActivity
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.net.RequestListener
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.Model
import com.velvera.live.api.getLeagues
import com.velvera.live.api.starLeague
import com.velvera.live.entity.League

/** Every league, each with a button that subscribes or unsubscribes it. */
class LeagueActivity : BaseTitleBarActivity<DefaultViewModel>() {

    /**
     * An inner class instance, so its rows can call the activity's isStar.
     */
    private val adapter = LeagueListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_recycler_view)
        setTitle(R.string.label_my_leagues)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Flips the state read at click time, not the state captured when the row was bound.
        adapter.setOnItemChildClickListener { _, position ->
            adapter.leagues.getOrNull(position)?.let { star(it, !isStar(it)) }
        }
        // Redraws on any change to the starred list, since each row's button depends on it.
        GlobalViewModel.starLeague.observe(this) { adapter.notifyDataSetChanged() }
        GlobalViewModel.starLeague()
        // On failure the list stays empty.
        Model.getLeagues().subscribe(object : RequestListener<List<League>>(viewModel) {
            override fun onSuccess(result: List<League>?) {
                adapter.leagues = result.orEmpty()
                adapter.notifyDataSetChanged()
            }

            override fun onFail(e: Throwable?) {
            }
        })
    }

    /**
     * Matches through League equality via contains. A league counts as not subscribed while the
     * starred list is still null.
     */
    private fun isStar(league: League) = GlobalViewModel.starLeague.value?.contains(league) == true

    private fun star(league: League, on: Boolean) {
        Model.starLeague(league.id, on).subscribe(object : RequestListener<Boolean>(viewModel) {
            override fun onSuccess(result: Boolean?) {
                // Only a success refreshes the starred list; on failure the button keeps its old
                // state.
                GlobalViewModel.starLeague()
            }

            override fun onFail(e: Throwable?) {
            }
        })
    }

    private inner class LeagueListAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {
        var leagues: List<League> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            parent.newBaseViewHolder(R.layout.item_league_subscribe, this)

        override fun getItemCount(): Int = leagues.size

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val league = leagues[position]
            // Routes taps on the subscribe button to the activity's child click listener.
            holder.addOnChildClickListener(R.id.buttonSubscribe)
            holder.getImageView(R.id.ivLogo).load(league.logo)
            holder.getTextView(R.id.tvName).text = league.name
            holder.getView<TextView>(R.id.buttonSubscribe).apply {
                val star = isStar(league)
                setText(if (star) R.string.unsubscribe else R.string.subscribe)
                isSelected = star
            }
        }
    }
}
