/*
 * Shows one match's detail as a bottom-sheet dialog, with a tab strip over a ViewPager of
 * IndexDetailFragment pages. start() builds the sheet from the match arguments and shows it on the
 * host activity's fragment manager. onViewCreated then picks tab titles from matchType, creates
 * one page per title and selects the tab at eType. onTabSelected moves the pager and
 * onPageSelected selects the tab, so each control keeps the other in step. Reselecting the current
 * tab reaches the empty onTabReselected, which ends the round trip.
 */
package com.velvera.live.match.index

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.velvera.base.adapter.FragmentAdapter
import com.velvera.base.util.getColor
import com.velvera.base.util.inflate
import com.velvera.live.R
import com.velvera.live.utils.selectTab
import com.velvera.live.utils.unSelectTab

class IndexDetailActivity(
    private val matchType: Int?,
    private val matchId: String?,
    private var companyId: Int?,
    private val eType: Int?,
    private val titleTxt: String?
) : BottomSheetDialogFragment(),
    TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * With this constructor every argument is null, so matchType matches neither branch in
     * onViewCreated and no tabs or pages are built.
     */
    constructor() : this(null, null, null, null, null)

    override fun getTheme(): Int {
        return R.style.LoginBottomSheetTheme
    }

    private var adapter: FragmentAdapter? = null

    /**
     * Filled only in onViewCreated, one page per tab in tab order, and handed to the adapter, so
     * list index equals tab and pager position.
     */
    private val fragments: ArrayList<Fragment> by lazy {
        ArrayList<Fragment>()
    }

    companion object {
        fun start(
            context: Context,
            matchType: Int?,
            matchId: String?,
            companyId: Int?,
            eType: Int?,
            title: String?
        ) {
            // The context must be an AppCompatActivity; any other context makes the cast throw.
            IndexDetailActivity(matchType, matchId, companyId, eType, title).apply {
                show(
                    (context as AppCompatActivity).supportFragmentManager,
                    "IndexDetailActivity"
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_index_detail_football, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTitle).text = titleTxt
        requireView().findViewById<ImageView>(R.id.icClose).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(this)
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        val tabs = mutableListOf<String>()
        if (matchType == 1) {
            tabs.add(getString(R.string.rangqiu))
            tabs.add(getString(R.string.spf))
            tabs.add(getString(R.string.zjq))
            tabs.add(getString(R.string.jq))
        } else if (matchType == 2) {
            tabs.add(getString(R.string.rf))
            tabs.add(getString(R.string.sf))
            tabs.add(getString(R.string.zf))
        }
        // Page numbers are one-based, so the tab at position 0 gets 1. Null arguments fall back to
        // matchType 1, an empty matchId and companyId 0.
        tabs.forEachIndexed { index, value ->
            fragments.add(
                IndexDetailFragment.newInstance(
                    matchType ?: 1,
                    matchId ?: "",
                    companyId ?: 0,
                    index + 1
                )
            )
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(
                requireView().findViewById<TabLayout>(R.id.tabLayout).newTab(value)
            )
        }
        // Pages are hosted by childFragmentManager, so they belong to this sheet rather than to
        // the host activity.
        adapter = FragmentAdapter(childFragmentManager, fragments)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        // eType is a zero-based tab position, and null means the first tab. With matchType 1 and
        // eType 2 the third tab is selected, which moves the pager to the page built with number
        // 3. A position past the last tab returns null and selects nothing.
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(eType ?: 0)?.select()
    }

    /**
     * Each tab's custom view holds two labels with the same title: tvName at 13sp in darkColor2,
     * and tvNameSelected at 14sp bold in fontColor.
     */
    fun TabLayout.newTab(title: String?): TabLayout.Tab {
        val customView =
            this.inflate(R.layout.item_normal_tab_room)
        val tvName = customView.findViewById<TextView>(R.id.tvName)
        tvName.text = title
        tvName.textSize = 13f
        tvName.setTextColor(getColor(R.color.darkColor2))
        val tvNameSelected = customView.findViewById<TextView>(R.id.tvNameSelected)
        tvNameSelected.text = title
        tvNameSelected.textSize = 14f
        tvNameSelected.typeface = Typeface.DEFAULT_BOLD
        tvNameSelected.setTextColor(getColor(R.color.fontColor))
        val tab = this.newTab()
        tab.customView = customView
        return tab
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = it.position
        }
        tab.selectTab()
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab.unSelectTab()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)?.select()
        val fragment = adapter?.fragments?.getOrNull(position)
        // The view is null for a page that is not yet created, and then no layout pass is
        // requested.
        fragment?.view?.requestLayout()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
