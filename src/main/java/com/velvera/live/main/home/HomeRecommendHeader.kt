/*
 * Custom LinearLayout that inflates the home header: an auto-scrolling, infinitely looping banner
 * pager and a list of hot matches with a count label and a "more" link. Banner data comes from
 * GlobalViewModel.banners and match data from the assigned view model's hotMatch. Both are
 * observed in addListener, which only the viewModel setter calls, so nothing loads until a view
 * model is set. The observers cast the context to LifecycleOwner, which throws a
 * ClassCastException if the hosting context is not one. refresh reloads banners and matches;
 * refreshMatch reloads only matches.
 */
package com.velvera.live.main.home

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.lib.event.MainTabEvent
import com.tmall.ultraviewpager.UltraViewPager
import com.velvera.base.util.getColor
import com.velvera.base.util.getDimen
import com.velvera.base.util.getString
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import org.greenrobot.eventbus.EventBus

class HomeRecommendHeader : LinearLayout {
    private val vpBanner: UltraViewPager by lazy { findViewById(R.id.vpBanner) }
    private val rvMatch: RecyclerView by lazy { findViewById(R.id.rvMatch) }
    private val tvMore: TextView by lazy { findViewById(R.id.tvMore) }
    private val matchCountText: TextView by lazy { findViewById(R.id.matchCountText) }
    private val matchLayout: View by lazy { findViewById(R.id.matchLayout) }

    private val hotRecommendAdapter: HotRecommendAdapter by lazy { HotRecommendAdapter() }
    private val bannerAdapter: BannerAdapter by lazy { BannerAdapter() }

    /**
     * Each assignment registers new observers and triggers a refresh. Assigning null still
     * observes banners and reloads them.
     */
    var viewModel: HomeRecommendViewModel? = null
        set(value) {
            field = value
            addListener()
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        LinearLayout.inflate(context, R.layout.fragment_home_recommend_header, this)
        rvMatch.adapter = hotRecommendAdapter
        // "%s1" in the string is the count placeholder; it shows 0 until data arrives.
        matchCountText.text = getString(R.string.matchCount).replace("%s1", "0")
        hotRecommendAdapter.getAdapter().setOnItemClickListener { view, position ->
            val data = hotRecommendAdapter.getAdapter().data
            // Items with a null id, or positions out of range, are ignored. The item's type is
            // passed along with its id.
            data?.getOrNull(position)?.id?.let {
                GlobalViewModel.jumpToRoom(view.context, it, data.getOrNull(position)!!.type)
            }
        }
        tvMore.setOnClickListener {
            // Posts MainTabEvent(1) on the default EventBus; the header itself changes nothing.
            EventBus.getDefault().post(MainTabEvent(1))
        }
        initBanner()
    }

    private fun initBanner() {
        vpBanner.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL)
        vpBanner.adapter = bannerAdapter
        // The indicator is configured between initIndicator and build().
        vpBanner.initIndicator()
        vpBanner.indicator
            .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
            .setFocusColor(getColor(R.color.colorPrimary))
            .setNormalColor(getColor(R.color.colorHomeLight))
            .setRadius(getDimen(R.dimen.dp3))
        vpBanner.indicator.apply {
            setGravity(Gravity.BOTTOM or Gravity.LEFT)
            // Left margin dp10 and bottom margin dp40.
            setMargin(
                getDimen(R.dimen.dp10),
                0,
                0,
                getDimen(R.dimen.dp40)
            )
        }
        vpBanner.indicator.build()
        vpBanner.setInfiniteLoop(true)
        // Pages advance every 5000 ms.
        vpBanner.setAutoScroll(5000)
    }

    private fun addListener() {
        GlobalViewModel.banners.observe((context as LifecycleOwner)) {
            bannerAdapter.setData(it)
            // Called after setData so the pager redraws its pages.
            vpBanner.refresh()
        }
        viewModel?.hotMatch?.observe(getContext() as LifecycleOwner) {
            hotRecommendAdapter.getAdapter().data = it
            hotRecommendAdapter.finishLoadMore(false)
            matchCountText.text =
                getString(R.string.matchCount).replace("%s1", (it?.size ?: 0).toString())

            // Only a non-null empty list hides the section; a null list leaves it visible.
            if (it != null && it.isEmpty()) {
                matchLayout.gone()
            } else {
                matchLayout.visible()
            }
        }
        // Loads as soon as the observers are attached.
        refresh()
    }

    fun refresh() {
        GlobalViewModel.getBanner()
        refreshMatch()
    }

    fun refreshMatch() {
        // Does nothing while viewModel is null.
        viewModel?.getHotMatch()
    }
}
