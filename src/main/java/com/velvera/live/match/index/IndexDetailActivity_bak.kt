/*
 * Shows one match's tabbed detail as an activity and reads its arguments from intent extras.
 * start() packs the arguments into an Intent and launches the activity. onCreate sets the title,
 * builds one IndexDetailFragment per tab title chosen by matchType and selects the tab at eType.
 * Tab and page listeners keep TabLayout and ViewPager on the same position.
 */
package com.velvera.live.match.index

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.adapter.FragmentAdapter
import com.velvera.live.R
import com.velvera.live.utils.newTab
import com.velvera.live.utils.selectTab
import com.velvera.live.utils.unSelectTab

class IndexDetailActivity_bak:
    BaseStatefulActivity<IndexViewModel>(),
    TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener
{
    private var adapter: FragmentAdapter? = null
    // Extras are read lazily on first use, once the activity has its intent. Missing extras fall
    // back to companyId 0, matchType 1 and eType 1.
    private val companyId: Int by lazy {
        intent.getIntExtra("companyId", 0)
    }

    private val matchType: Int by lazy {
        intent.getIntExtra("matchType", 1)
    }

    private val eType: Int by lazy {
        intent.getIntExtra("eType", 1)
    }

    private val matchId: String? by lazy {
        intent.getStringExtra("matchId")
    }

    private val titleTxt: String? by lazy {
        intent.getStringExtra("title")
    }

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
            val intent = Intent(context, IndexDetailActivity_bak::class.java)
            intent.putExtra("matchType", matchType)
            intent.putExtra("matchId", matchId)
            intent.putExtra("companyId", companyId)
            intent.putExtra("eType", eType)
            intent.putExtra("title", title)
            // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.velvera.live.R.layout.activity_index_detail_football)
        setTitle(titleTxt)
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(this)
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        val tabs = mutableListOf<String>()
        if (matchType == 1) {
            tabs.add(getString(com.velvera.live.R.string.rangqiu))
            tabs.add(getString(com.velvera.live.R.string.spf))
            tabs.add(getString(com.velvera.live.R.string.zjq))
            tabs.add(getString(com.velvera.live.R.string.jq))
        } else if (matchType == 2) {
            tabs.add(getString(com.velvera.live.R.string.rf))
            tabs.add(getString(com.velvera.live.R.string.sf))
            tabs.add(getString(com.velvera.live.R.string.zf))
        }
        // Page numbers are one-based, so the tab at position 0 gets 1. A missing matchId becomes
        // an empty string.
        tabs.forEachIndexed { index, value ->
            fragments.add(
                IndexDetailFragment.newInstance(
                    matchType,
                    matchId ?: "",
                    companyId,
                    index + 1
                )
            )
            findViewById<TabLayout>(R.id.tabLayout).addTab(newTab(findViewById<TabLayout>(R.id.tabLayout), value))
        }
        // Pages live in the activity's supportFragmentManager, and list index equals tab and pager
        // position.
        adapter = FragmentAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        // eType is a zero-based position, so the default of 1 selects the second tab. A position
        // past the last tab selects nothing.
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(eType)?.select()
    }

    // Moves the pager to the tapped tab. The pager's onPageSelected then selects this same tab
    // again, which lands in the empty onTabReselected.
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            findViewById<ViewPager>(R.id.viewPager).currentItem = tab.position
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
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)?.select()
        // A page whose view is not yet created yields null, and then no layout is requested.
        val fragment = adapter?.fragments?.getOrNull(position)
        fragment?.view?.requestLayout()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
