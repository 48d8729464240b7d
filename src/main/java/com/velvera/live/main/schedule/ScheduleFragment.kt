/*
 * Builds the schedule screen from a TabLayout and a ViewPager, with a ScheduleFocusFragment for
 * the subscribe tab and a MatchFragment for every other tab. The server config, when present,
 * decides whether the important tab and the ad banner appear. Tab selection and page selection
 * each drive the other, so the visible tab and page stay in step. A FocusEvent sends the user back
 * to the starting tab, and refresh() is passed down to the match pages.
 */
package com.velvera.live.main.schedule

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.velvera.base.adapter.FragmentAdapter
import com.velvera.base.fragment.RefreshFragment
import com.velvera.base.util.App
import com.velvera.base.util.ImageLoadUtil
import com.velvera.base.util.gone
import com.velvera.base.util.getColor
import com.velvera.base.util.inflate
import com.velvera.base.util.invisible
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.event.FocusEvent
import com.velvera.live.main.schedule.focus.ScheduleFocusFragment
import com.velvera.live.main.schedule.match.MatchFragment
import com.velvera.live.main.schedule.setting.MatchSettingActivity

import kotlinx.android.synthetic.main.fragment_schedule.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScheduleFragment : RefreshFragment<ScheduleViewModel>(),
    TabLayout.OnTabSelectedListener,
    ViewPager.OnPageChangeListener {

    override fun getContentLayout(): Int = R.layout.fragment_schedule

    private var fragmentAdapter: FragmentAdapter? = null
    /**
     * This is the starting tab and the target of FocusEvent; with six tabs it is the important
     * tab, and with five it is the hot tab.
     */
    private var selectIndex = 1

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        tabLayout.setTabIndicatorFullWidth(false)
        tabLayout.addOnTabSelectedListener(this)
        viewPager.addOnPageChangeListener(this)
        var tabs = arrayListOf(
            getString(R.string.subscribe),
            getString(R.string.zhongyao),
            getString(R.string.hot),
            getString(R.string.football),
            getString(R.string.basketball),
            getString(R.string.statusTabEnd)
        )
        // If no server config has arrived yet, all six tabs are kept and the ad banner is left as
        // the layout sets it.
        GlobalViewModel.serverConfig.value?.let { config ->
            if (config.showAds()) {
                matchAd.visible()
            } else {
                matchAd.gone()
                // Without ads the important tab is dropped, so every later tab moves one position
                // to the left.
                tabs = arrayListOf(
                    getString(R.string.subscribe),
                    getString(R.string.hot),
                    getString(R.string.football),
                    getString(R.string.basketball),
                    getString(R.string.statusTabEnd)
                )
            }
            // The ad image, its browser link and the close button are wired only when an image
            // address is set.
            if (config.match_ad_img.isNotEmpty()) {
                ImageLoadUtil.load(imgAd, config.match_ad_img)
                imgAd.setOnClickListener {
                    App.openBrowser(it.context, config.match_ad_url)
                }
                play_off_btn.setOnClickListener {
                    matchAd.gone()
                }
            }
        }
        fragmentAdapter = FragmentAdapter(
            childFragmentManager, ArrayList<Fragment>().apply {
                // Each tab is added to the TabLayout and given its page in the same pass, so tab
                // and page indexes match one to one; tabs are told apart by their localized
                // labels.
                for ((index, tab) in tabs.withIndex()) {
                    tabLayout.addTab(newTab(tab))
                    if (tab == getString(R.string.subscribe)) {
                        add(ScheduleFocusFragment())
                    } else if (tab == getString(R.string.zhongyao)) {
                        add(MatchFragment.newInstance(5))
                    } else {
                        // Other tabs pass their position counted from the hot tab: hot gets 0,
                        // football 1, basketball 2 and finished 3, with or without the important tab.
                        add(MatchFragment.newInstance(index - tabs.size + 4))
                    }
                }
            })
        viewPager.adapter = fragmentAdapter
        EventBus.getDefault().register(this)
        refreshBtn.setOnClickListener {
            MatchSettingActivity.start(it.context)
        }
        // Selecting the tab already moves the pager through onTabSelected; setCurrentItem with
        // false then makes sure the pager jumps there without animation.
        tabLayout.getTabAt(selectIndex)?.select()
        viewPager.setCurrentItem(selectIndex, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only MatchFragment pages are refreshed; the safe cast skips the subscribe page, and nothing
     * happens before the adapter exists.
     */
    fun refresh() {
        fragmentAdapter?.let {
            for (fragment in it.fragments) {
                (fragment as? MatchFragment)?.refresh()
            }
        }
    }

    /**
     * Runs on the main thread because it touches views, and it ignores the event's contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFocusEvent(event: FocusEvent) {
        tabLayout.getTabAt(selectIndex)?.select()
        viewPager.setCurrentItem(selectIndex, false)
    }

    /**
     * Each tab carries two labels, a plain 14sp one and a bold 17sp one, and the selection
     * listeners show only one of them at a time.
     */
    private fun newTab(name: String): TabLayout.Tab {
        return tabLayout.newTab().apply {
            val customView = inflate(tabLayout, R.layout.item_scale_tab).apply {
                findViewById<TextView>(R.id.tvName).apply {
                    text = name
                    textSize = 14f
                    typeface = Typeface.DEFAULT
                    setTextColor(getColor(R.color.darkColor2))
                }
                findViewById<TextView>(R.id.tvNameSelected).apply {
                    text = name
                    textSize = 17f
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(getColor(R.color._0D0D0D))
                }
            }
            setCustomView(customView)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.customView?.findViewById<TextView>(R.id.tvName)?.visible()
        tab?.customView?.findViewById<TextView>(R.id.tvNameSelected)?.invisible()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * Moving the pager here triggers onPageSelected, which selects this tab again; TabLayout
     * reports that as a reselect, which is ignored, so the round trip stops.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            viewPager.currentItem = it.position
        }
        tab?.customView?.findViewById<TextView>(R.id.tvName)?.invisible()
        tab?.customView?.findViewById<TextView>(R.id.tvNameSelected)?.visible()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Keeps the tab strip in step when the user swipes, and asks the new page's view to lay itself
     * out again.
     */
    override fun onPageSelected(position: Int) {
        tabLayout.getTabAt(position)?.select()
        fragmentAdapter?.fragments?.getOrNull(position)?.view?.requestLayout()
    }
}
