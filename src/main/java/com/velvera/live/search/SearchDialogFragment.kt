/*
 * A bottom sheet search screen that switches among three view states. The mark state shows the
 * suggestion tabs, the result state shows matching lives, and the empty state shows hot lives and
 * the host ranking. onCreateView binds the views and adapters. onCreate registers the view-model
 * observers and requests the suggestions and the ranking. A search starts from the keyboard's
 * search action, a suggestion label or a history label. Each non-empty search queries the view
 * model and records the word in historySearch, which refreshHistory renders into flHotMark.
 */
package com.velvera.live.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velvera.base.util.ScreenUtil
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.entity.HomeSearch
import com.velvera.live.main.home.HomeRankHostAdapter
import com.velvera.live.main.home.LiveAdapter
import com.velvera.live.widget.MarkLabel

class SearchDialogFragment : BottomSheetDialogFragment() {

    companion object {

        fun start(activity: AppCompatActivity) {
            SearchDialogFragment().show(activity.supportFragmentManager, "SearchDialogFragment")
        }
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    private var searchEmpty: View? = null
    private var searchTabs: View? = null
    private var searchList: RecyclerView? = null
    private var flMark: FlexboxLayout? = null
    private var flHotMark: FlexboxLayout? = null
    private var hostList: RecyclerView? = null
    private var hostLayout: View? = null
    private var etSearch: EditText? = null
    private var hotSearchTabs: View? = null

    private val liveAdapter by lazy { LiveAdapter() }
    private val hotAdapter by lazy { LiveAdapter() }
    private val hostAdapter by lazy { HomeRankHostAdapter() }
    private val viewModel by lazy { SearchHomeViewModel() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_search_home, container, false)
        searchEmpty = view.findViewById(R.id.searchEmpty)
        searchTabs = view.findViewById(R.id.searchTabs)
        searchList = view.findViewById(R.id.searchList)
        hostList = view.findViewById(R.id.hostList)
        etSearch = view.findViewById(R.id.etSearch)
        flMark = view.findViewById(R.id.flMark)
        flHotMark = view.findViewById(R.id.flHotMark)
        hostLayout = view.findViewById(R.id.hostLayout)
        hotSearchTabs = view.findViewById(R.id.hotSearchTabs)
        val nestedScrollView = view.findViewById<NestedScrollView>(R.id.nestedScrollView)

        view.findViewById<View>(R.id.tvCancel).setOnClickListener { dismiss() }

        // Returning true consumes every editor action, not only the search action.
        etSearch?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(etSearch?.text.toString())
            }
            true
        }

        val hotSearchList = view.findViewById<RecyclerView>(R.id.hotSearchList)
        searchList?.adapter = liveAdapter
        hotSearchList.adapter = hotAdapter
        hostList?.adapter = hostAdapter
        // The scroll area is fixed at four fifths of the screen height, so a 2000 px screen gives
        // 1600 px. LinearLayout params assume the scroll view's parent is a LinearLayout.
        val scrollHeight = ScreenUtil.getScreenHeight(context) * 4 / 5
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollHeight)
        nestedScrollView.layoutParams = layoutParams
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showMark()
        viewModel.showSearches.observe(this) {
            addMarkLabel(it)
        }
        viewModel.searchLives.observe(this) {
            // Only a non-null, empty search_list counts as no result. A null list takes the else
            // branch, which clears the result adapter and still shows the result state.
            val noResult = it?.search_list?.size == 0
            if (noResult) {
                showEmpty()
                hotAdapter.data = it?.hot_list
            } else {
                liveAdapter.data = it?.search_list
                showResult()
            }
        }
        viewModel.ranking.observe(this) {
            hostAdapter.data = it
        }
        viewModel.getSearchShow()
        viewModel.getRanking()
    }

    private fun showResult() {
        gone(searchEmpty)
        gone(searchTabs)
        gone(hostLayout)
        gone(hotSearchTabs)
        visible(searchList)
    }

    private fun showEmpty() {
        visible(searchEmpty)
        visible(hostLayout)
        visible(hotSearchTabs)

        gone(searchTabs)
        gone(searchList)
    }

    private fun showMark() {
        visible(searchTabs)
        gone(searchEmpty)
        gone(hostLayout)
        gone(hotSearchTabs)
        gone(searchList)
    }

    /**
     * A label with a null name sends the screen back to the mark state through search's empty
     * branch.
     */
    private fun onClickMark(mark: HomeSearch?) {
        etSearch?.setText(mark?.name)
        search(mark?.name)
    }

    /**
     * Rebuilds the suggestion labels from scratch on each emission. Every name is also appended to
     * the history, and a null name throws.
     */
    private fun addMarkLabel(list: List<HomeSearch>?) {
        flMark?.removeAllViews()
        list?.forEach { search ->
            val label = context?.let {
                MarkLabel(it).apply {
                    setTitle(search?.name)
                }
            }
            label?.setOnClickListener { onClickMark(search) }
            flMark?.addView(label)
            // Unlike addHistorySearch, this append skips the duplicate check, so repeated
            // emissions add the same names again.
            historySearch.add(search?.name!!)
        }
        refreshHistory()
    }

    /**
     * Kept in memory only and in insertion order. Both addMarkLabel and addHistorySearch write to
     * it, and refreshHistory renders it.
     */
    private var historySearch: ArrayList<String> = ArrayList()

    private fun search(word: String?) {
        // Null or empty input hides the keyboard and returns to the mark state without querying.
        if (word.isNullOrEmpty()) {
            etSearch?.run {
                KeyboardUtils.hideSoftInput(this)
            }
            showMark()
        } else {
            etSearch?.run {
                // Rewriting the text matters when the word comes from a label. The cursor then
                // moves to its end.
                setText(word)
                setSelection(length())
                KeyboardUtils.hideSoftInput(this)
            }
            viewModel.getSearchData(word)
            addHistorySearch(word)
        }
    }

    private fun addHistorySearch(label: String) {
        // A word already present is neither re-added nor moved, so history [a, b] stays [a, b]
        // after searching "a". It is still re-rendered.
        val index = historySearch.indexOf(label)
        if (index == -1) {
            historySearch.add(label)
        }
        refreshHistory()
    }

    /**
     * Removes and recreates every history label on each call. Tapping one reruns search with that
     * word.
     */
    private fun refreshHistory() {
        flHotMark?.removeAllViews()
        historySearch.forEach { s ->
            val mark = context?.let { MarkLabel(it).apply { setTitle(s) } }
            mark?.setOnClickListener { search(s) }
            flHotMark?.addView(mark)
        }
    }
}
