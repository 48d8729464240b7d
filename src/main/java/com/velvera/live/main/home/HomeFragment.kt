/*
 * Builds the home screen's tab strip and pager from the tab options the view model publishes, and
 * switches its header between a see-through colour style and a solid white style. Setup wires the
 * listeners, observes the tab list and starts loading; each list that arrives rebuilds all pages
 * and tabs in initTabs. Tab selection and pager changes drive each other so the strip and the
 * pager stay in step. selectTab then publishes the position through GlobalViewModel and a
 * PageEvent. EventBus events pick tabs, report scroll offset and restyle the header, with headType
 * and scrollY keeping that state between calls.
 */
package com.velvera.live.main.home

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ColorUtils
import com.solrenor.lib.BackgroundTasks
import com.google.android.material.tabs.TabLayout
import com.velvera.base.adapter.FragmentAdapter
import com.velvera.base.fragment.RefreshFragment
import com.velvera.base.util.getColor
import com.velvera.base.util.getDimen
import com.velvera.base.util.inflate
import com.velvera.base.util.invisible
import com.velvera.base.util.visible
import com.velvera.base.util.ScreenUtil
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.HomeOption
import com.velvera.live.event.HomeScrollY
import com.velvera.live.event.PageEvent
import com.velvera.live.event.TabMatchTypeEvent
import com.velvera.live.event.TabPageEvent
import com.velvera.live.main.home.list.LiveListFragment
import com.velvera.live.main.home.news.NewsListFragment
import com.velvera.live.search.SearchDialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : RefreshFragment<HomeViewModel>(), TabLayout.OnTabSelectedListener,
    ViewPager.OnPageChangeListener {

    companion object{
        private const val HEADER_FLAG = 1948315628
    }

    override fun getContentLayout(): Int {
        return R.layout.fragment_home
    }

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        GlobalViewModel.loadAppLogo(imgLogo)
        cvSearch.setOnClickListener {
            SearchDialogFragment.start(activity as AppCompatActivity)
        }

        tabLayout.setTabIndicatorFullWidth(false)
        tabLayout.addOnTabSelectedListener(this)
        viewPager.addOnPageChangeListener(this)
        // Every value the tab list emits, not only the first, clears and rebuilds the pages and
        // tabs.
        viewModel.getNewTabs().observe(viewLifecycleOwner, Observer{
            initTabs(it)
        })
        viewModel.loadNewTabs()
        // Passing null runs the base refresh and then requests the banner.
        refresh(null)
        // Registered here and unregistered in onDestroyView, so events only arrive while the
        // content view exists.
        EventBus.getDefault().register(this)
    }

    private val imgLogo by lazy { findViewById<ImageView>(R.id.imgLogo) }
    private val cvSearch by lazy { findViewById<ConstraintLayout>(R.id.cvSearch) }
    private val tabLayout by lazy { findViewById<TabLayout>(R.id.tabLayout) }
    private val viewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val tvPlaceHolder by lazy { findViewById<TextView>(R.id.tvPlaceHolder) }
    private val iconSearch by lazy { findViewById<ImageView>(R.id.iconSearch) }
    private val header by lazy { findViewById<LinearLayout>(R.id.header) }
    private var adapter: FragmentAdapter? = null
    private val fragments by lazy { arrayListOf<Fragment>() }
    /**
     * Lets showColorTitleBar skip restyling the logo, search box and tab labels when the header is
     * already in colour mode.
     */
    private var headType = 0;//彩色为0 白色为1

    /**
     * Page order is fixed: Recommend first, then one page per option whose name is non-empty. Type
     * 7 becomes the news page under the fastNews label, not the option's name. News is appended
     * last if no option had type 7. For options [1 "A", 7 "B", 3 ""] the pages are Recommend, live
     * list for 1 titled "A", News, and type 3 is dropped. The fragments list index equals the tab
     * index, and onEventMatchType relies on that.
     */
    private fun initTabs(list: List<HomeOption>?) {
        viewPager.removeAllViews()
        tabLayout.removeAllTabs()
        fragments.clear();

        //推荐
        fragments.add(HomeRecommendFragment())
        tabLayout.addTab(newTab(getString(R.string.recommend)))
        var isNews = false
        list?.let {
            for (option in it) {
                if (!option.name.isNullOrEmpty()) {
                    when (option.type) {
                        7 -> {
                            //新闻
                            fragments.add(NewsListFragment())
                            tabLayout.addTab(newTab(getString(R.string.fastNews)))
                            isNews = true
                        }
                        else -> {
                            fragments.add(LiveListFragment.newInstance(option.type))
                            tabLayout.addTab(newTab(option.name))
                        }
                    }
                }
            }
        }
        if (!isNews) {
            //新闻
            fragments.add(NewsListFragment())
            tabLayout.addTab(newTab(getString(R.string.fastNews)))
        }

        adapter = FragmentAdapter(childFragmentManager, fragments)
        viewPager.adapter = adapter
        // After one second this selects tab 0 and calls selectTab(0) directly, so a PageEvent is
        // posted even when tab 0 is already selected and onTabSelected does not fire.
        BackgroundTasks.getInstance().postDelayed({tabLayout.getTabAt(0)?.select(); selectTab(0)}, 1000)

        // 动态判断是否可以扩展为默认宽度，否则使用可滚动
        val w = getDimen(R.dimen.dp72)
        val screenWidth = ScreenUtil.getScreenWidth(context)
        // Uses fixed-width tabs only while one fixed width per tab plus two side margins fits the
        // screen width; otherwise the strip scrolls.
        if (w * fragments.size + 2 * getDimen(R.dimen.dp8) > screenWidth) {
            tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        } else {
            tabLayout.tabMode = TabLayout.MODE_FIXED
        }
        // Reapplies the header for the current scroll opacity. If the header is already in colour
        // mode, only the background alpha changes.
        showColorTitleBar(getOpacity())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun refresh(view: View?) {
        super.refresh(view)
        viewModel.getBanner()
    }

    /**
     * Each tab holds two copies of the title: a 14sp regular one shown when unselected and an 18sp
     * bold one shown when selected. onTabSelected and onTabUnselected switch which copy is
     * visible. Both start white to match the colour header.
     */
    private fun newTab(title: String): TabLayout.Tab {
        val view = inflate(tabLayout, R.layout.item_scale_tab)
        view.findViewById<TextView>(R.id.tvName).apply {
            this.text = title
            textSize = 14F
            setTextColor(getColor(R.color.white))
        }
        view.findViewById<TextView>(R.id.tvNameSelected).apply {
            this.text = title
            textSize = 18F
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(getColor(R.color.white))
        }
        return tabLayout.newTab().apply {
            customView = view
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.customView?.findViewById<TextView>(R.id.tvName)?.let {
            visible(it)
        }
        tab?.customView?.findViewById<TextView>(R.id.tvNameSelected)?.let {
            invisible(it)
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.apply {
            // Moving the pager calls onPageSelected, which selects this same tab again. Because it
            // is already selected, that reaches onTabReselected and the loop stops.
            viewPager.setCurrentItem(this.position)
        }
        tab?.customView?.findViewById<TextView>(R.id.tvName)?.let {
            invisible(it)
        }
        tab?.customView?.findViewById<TextView>(R.id.tvNameSelected)?.let {
            visible(it)
        }
        // Every real selection also publishes the position through selectTab.
        selectTab(tab!!.position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        tabLayout.getTabAt(position)?.select()
        // Asks the newly shown page to lay itself out again. It does nothing when that page has no
        // view yet.
        adapter?.fragments?.getOrNull(position)?.view?.requestLayout()
    }

    /**
     * Stores the home tab position where other code and the header recolouring read it. The
     * PageEvent carries the main tab, defaulting to 0, and this position, and this fragment also
     * receives it in onEventPageAll.
     */
    private fun selectTab(position: Int) {
        GlobalViewModel.logAction(1)
        GlobalViewModel.homeTab.value = position
        val mainPage = GlobalViewModel.mainTab.value ?: 0
        EventBus.getDefault().post(PageEvent(mainPage, position))
    }

    private var scrollY = 0;

    //彩色
    private fun showColorTitleBar(opacity: Int = 0) {
        // opacity runs from 0, fully transparent, to 255, solid white.
        val color = ColorUtils.setAlphaComponent(getColor(R.color.white), opacity)
        header.setBackgroundColor(color);
        if (headType == 0) return
        headType = 0;
        GlobalViewModel.loadAppLogo(imgLogo)

        iconSearch.setImageResource(R.mipmap.ic_search_bar_search)
        tvPlaceHolder.setTextColor(getColor(R.color._4CF4F6FA))
        cvSearch.setBackgroundColor(getColor(R.color._4CF4F6FA))
        val count = tabLayout.tabCount
        // The range includes tabCount, so the last index returns no tab and the safe calls make it
        // a no-op.
        for (index in 0..count) {
            val tab = tabLayout.getTabAt(index)
            val customView = tab?.customView
            // For each tab, unselected tabs get their small label recoloured and the tab matching
            // homeTab gets its large label recoloured.
            if (GlobalViewModel.homeTab.value == null|| index != GlobalViewModel.homeTab.value ) {
                customView?.findViewById<TextView>(R.id.tvName)?.setTextColor(getColor(R.color.white))
            } else {
                customView?.findViewById<TextView>(R.id.tvNameSelected)?.setTextColor(getColor(R.color.white))
            }
        }

    }
    //白色
    private fun showWhiteTitleBar() {
        // There is no early return, so every call repaints the logo, search box and labels even if
        // the header is already white.
        headType = 1;
        GlobalViewModel.loadAppWhiteLogo(imgLogo)
        iconSearch.setImageResource(R.mipmap.ic_home_search)
        tvPlaceHolder.setTextColor(getColor(R.color._99898989))
        cvSearch.setBackgroundColor(getColor(R.color._33B4B4B4))
        header.setBackgroundColor(getColor(R.color.white));
        val count = tabLayout.tabCount
        for (index in 0..count) {
            val tab = tabLayout.getTabAt(index)
            val customView = tab?.customView
            if (GlobalViewModel.homeTab.value == null || index != GlobalViewModel.homeTab.value ) {
                customView?.findViewById<TextView>(R.id.tvName)?.setTextColor(getColor(R.color._B3B3B3))
            } else {
                customView?.findViewById<TextView>(R.id.tvNameSelected)?.setTextColor(getColor(R.color.fontColor))
            }
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPageAll(event: PageEvent) {
        // The header follows the scroll only when both event fields are 0. An opacity of 255 means
        // fully scrolled, so the header goes white; otherwise it shows colour with the current
        // alpha. Any other page forces white.
        if (event.tab == 0 && event.page == 0) {
            if (getOpacity() >= 255) showWhiteTitleBar() else showColorTitleBar(getOpacity())
        } else {
            showWhiteTitleBar()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPage(event: TabPageEvent) {
        // Selecting the tab runs onTabSelected, which moves the pager and posts a PageEvent.
        tabLayout.getTabAt(event.pageNum)?.select()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMatchType(event: TabMatchTypeEvent) {
        // Recommend matches when matchType equals its index, which is 0. News matches on 99, and
        // live pages match their own matchType. If several match, the last select wins.
        fragments.forEachIndexed { index, fragment ->
            if (fragment is HomeRecommendFragment) {
                if (event.matchType == index) tabLayout.getTabAt(index)?.select()
            } else  if (fragment is NewsListFragment) {
                if (event.matchType == 99) tabLayout.getTabAt(index)?.select()
            }
            else if (fragment is LiveListFragment) {
                if (fragment.matchType != null && event.matchType == fragment.matchType) tabLayout.getTabAt(index)?.select()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeScrollY(event: HomeScrollY) {
        // Kept so getOpacity can derive the header alpha from it later.
        scrollY = event.y
        val maxOver = getDimen(R.dimen.dp100)
        // Past the threshold the header turns white once, guarded by headType; within it, the
        // colour header fades with the scroll.
        if (event.y > maxOver) {
            if (headType == 0) showWhiteTitleBar()
        } else {
            showColorTitleBar(getOpacity())
        }
    }

    private fun getOpacity(): Int {
        val maxOver = getDimen(R.dimen.dp100)
        // Scaled so reaching the threshold gives 255; half the threshold gives 127.5, which toInt
        // turns into 127. Anything beyond is capped at 255.
        var opacity = scrollY.toFloat() / maxOver * 255F
        if (opacity > 255) opacity = 255F
        return opacity.toInt()
    }
}
