/*
 * Loads the room's match analysis and shows it as two lists. The match type and id come from the
 * hosting RoomActivity, and the view model posts the reply to its LiveData. Each post builds fresh
 * adapters for both lists.
 */
package com.velvera.live.match.analysis.football

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.net.RequestListener
import com.velvera.base.util.toInt
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.R
import com.velvera.live.api.Analysis
import com.velvera.live.api.Model
import com.velvera.live.api.getAnalysis
import com.velvera.live.match.analysis.basketball.AnalysisHistoryAdapter
import com.velvera.live.match.analysis.basketball.AnalysisVSAdapter
import com.velvera.live.room.RoomActivity

/** The room's analysis tab: past meetings of the two teams and the home team's recent matches. */
class NAnalysisFragment : BaseFragment<NAnalysisFragment.AnalysisViewModel>() {

    companion object {
        /** Column of the home team id in an analysis row. */
        private const val HOME_ID = 7

        fun newAnalysisFragment(matchType: Int?): Fragment = NAnalysisFragment()
    }

    class AnalysisViewModel : BaseViewModel<Model>() {
        val analysis = MutableLiveData<Analysis?>()

        override fun createModel() = Model

        fun getAnalysis(matchType: Int?, matchId: String?) {
            model.getAnalysis(matchType, matchId).subscribe(object : RequestListener<Analysis>(this) {
                override fun onSuccess(result: Analysis?) {
                    // A null reply is posted too, which leaves both lists without data.
                    analysis.value = result
                }

                // Failure posts nothing, so the lists stay as they were.
                override fun onFail(e: Throwable?) {
                }
            })
        }
    }

    /**
     * Null outside a RoomActivity; the request is then made with a null type and id.
     */
    private val room get() = activity as? RoomActivity

    override fun getContentLayout(): Int = R.layout.fragment_match_analysis

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        viewModel.analysis.observe(viewLifecycleOwner) {
            // Each post creates new adapters rather than updating the existing ones. toMutableList
            // hands each adapter a list of its own.
            findViewById<RecyclerView>(R.id.rvHome).adapter = AnalysisVSAdapter().apply { data = it?.vs?.toMutableList() }
            findViewById<RecyclerView>(R.id.rvAway).adapter =
                AnalysisHistoryAdapter(HOME_ID, it?.homeId.toInt()).apply { data = it?.history?.toMutableList() }
        }
        // Requested once per view creation, after the observer is in place.
        viewModel.getAnalysis(room?.matchType, room?.matchId)
    }
}
