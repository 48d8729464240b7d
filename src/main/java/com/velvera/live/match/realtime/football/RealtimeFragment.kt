/*
 * Shows the live view of one match inside a RoomActivity: team names, an optional ad banner,
 * statistics with pie and line charts, and two switchable lists for text live and incidents. The
 * match, room and team identifiers come from the host activity. Each onResume calls refresh, which
 * asks the view model for the match detail. The view model's matchDetail LiveData then drives
 * setData, which fills the views. setData also updates the activity's status and score, and for
 * statuses 2 through 7 it calls viewModel.delay. The companion factory returns the basketball
 * variant when the type is 2.
 */
package com.velvera.live.match.realtime.football

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ColorUtils
import com.solrenor.lib.fim.FIMUtils
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.util.ImageLoadUtil
import com.velvera.base.util.getColor
import com.velvera.base.util.gone
import com.velvera.base.util.isVisible
import com.velvera.base.util.visible
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.Model
import com.velvera.live.common.EmptyAdapter
import com.velvera.live.entity.FootballStatus
import com.velvera.live.entity.MatchDetail
import com.velvera.live.room.RoomActivity
import kotlinx.android.synthetic.main.fragment_match_real_time.*

class RealtimeFragment : BaseFragment<RealtimeViewModel>() {

    // Each identifier is read from the host activity on first access and stays null if the host is
    // not a RoomActivity. Because the read is lazy, the value is fixed after that first read.
    private val matchType: Int? by lazy { (activity as? RoomActivity)?.matchType }
    private val matchId: String? by lazy { (activity as? RoomActivity)?.matchId }
    private val homeName: String? by lazy { (activity as? RoomActivity)?.homeName }
    private val awayName: String? by lazy { (activity as? RoomActivity)?.awayName }
    private val roomId: String? by lazy { (activity as? RoomActivity)?.roomId }

    // The event and text-live adapters are wrapped in EmptyAdapter, so setData reaches the inner
    // adapter through its adapter property. The icon and data adapters are used directly.
    private val eventAdapter by lazy { EmptyAdapter(EventAdapter()) }
    private val textLiveAdapter by lazy { EmptyAdapter(TextLiveAdapter()) }
    private val iconAdapter: IconAdapter by lazy { IconAdapter() }
    private val dataAdapter: DataAdapter by lazy { DataAdapter() }

    override fun getContentLayout(): Int {
        return R.layout.fragment_match_real_time
    }

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        radioGroup.setOnCheckedChangeListener { _, checkId ->
            select(checkId)
        }

        imgAd.gone()

        // This lambda is shared by both ad branches below: it shows the image view, loads the
        // image and opens the ad link through FIMUtils on tap.
        val showAd = { img: String, url: String ->
            imgAd.visible()
            ImageLoadUtil.load(imgAd, img)
            imgAd.setOnClickListener {
                FIMUtils.openUrl(it.context, url)
            }
        }

        // The banner stays hidden unless the server config is already loaded, allows ads and has a
        // non-empty image. A room id that is empty or "0" counts as no room, so the match branch
        // is tried instead. Example: roomId "0", matchId "123" and ad_status 1 show the ad, while
        // ad_status 2 does not.
        val serverConfig = GlobalViewModel.serverConfig.value
        if (serverConfig != null && serverConfig.showAds()) {
            if (!TextUtils.isEmpty(serverConfig.ad_img)) {
                // inside a room: ad_status 2 or 3; otherwise for a match: ad_status 1 or 3
                if (!roomId.isNullOrEmpty() && roomId != "0") {
                    if (serverConfig.ad_status == 2
                        || serverConfig.ad_status == 3
                    ) {
                        showAd(serverConfig.ad_img, serverConfig.ad_url)
                    }
                } else if (!matchId.isNullOrEmpty() && matchId != "0") {
                    if (serverConfig.ad_status == 1
                        || serverConfig.ad_status == 3
                    ) {
                        showAd(serverConfig.ad_img, serverConfig.ad_url)
                    }
                }
            }
        }

        // If the left button is already checked, RadioGroup.check does not fire the listener.
        // select is therefore called directly so the tab styling is applied either way.
        radioGroup.check(R.id.left)
        select(R.id.left)

        refreshLayout.setColorSchemeColors(getColor(R.color.colorPrimary))
        refreshLayout.setOnRefreshListener { refresh() }

        // Each click reads rvData's current visibility, so the label and the arrow rotation must
        // be flipped together with it to stay in step.
        expandButton.setOnClickListener {
            if (rvData.isVisible) {
                rvData.gone()
                tvExpand.text = getString(R.string.allStatistics)
                ivExpand.rotation = 0f
            } else {
                rvData.visible()
                tvExpand.text = getString(R.string.eventCollapse)
                ivExpand.rotation = 180f
            }
        }

        tvHome.text = homeName
        tvVisit.text = awayName

        rvData.adapter = dataAdapter
        rvNews.adapter = textLiveAdapter
        rvEvent.adapter = eventAdapter
        rvIcons.adapter = iconAdapter

        // A null loading value counts as not loading and stops the refresh spinner.
        viewModel.isLoading.observe(this) {
            refreshLayout.isRefreshing = it == true
        }

        viewModel.matchDetail.observe(this) {
            setData(it)
        }

    }

    // Any id other than R.id.left is handled as the right tab. This method only restyles the two
    // buttons and swaps the visible list; it does not change which radio button is checked.
    fun select(checkedId: Int) {
        if (checkedId == R.id.left) {
            left.setTextColor(ColorUtils.getColor(R.color.white))
            left.setTypeface(null, Typeface.BOLD)
            right.setTextColor(ColorUtils.getColor(R.color.roomOpacityColor))
            right.setTypeface(null, Typeface.NORMAL)
            rvNews.visible()
            rvEvent.gone()
        } else {
            right.setTextColor(ColorUtils.getColor(R.color.white))
            right.setTypeface(null, Typeface.BOLD)
            left.setTextColor(ColorUtils.getColor(R.color.roomOpacityColor))
            left.setTypeface(null, Typeface.NORMAL)
            rvNews.gone()
            rvEvent.visible()
        }
    }

    // The detail is fetched again on every resume, including the first one.
    override fun onResume() {
        super.onResume()
        refresh()
        GlobalViewModel.logAction(10)
    }

    private fun refresh() {
        viewModel.getMatchDetail(matchType, matchId)
    }

    // A null detail is ignored. The status call and viewModel.delay use the activity's own
    // matchType and matchId rather than this fragment's lazy copies, so neither runs when the host
    // is not a RoomActivity.
    private fun setData(matchDetail: MatchDetail?) {
        matchDetail ?: return
        val room = activity as? RoomActivity
        val status = matchDetail.status
        room?.let {
            val text = "${FootballStatus.getStatus(status)} ${matchDetail.show_time}"
            it.setStatus(text)
            if (status in 2..7) {
                viewModel.delay(it.matchType, it.matchId)
            }
            it.setScore(matchDetail.matchScore)
        }

        // Each statistic is looked up by its numeric key in statMap. A missing key or side shows
        // "0" and passes 0 to the chart. Example: with no entry for 25, both possession labels
        // read "0" and the pie gets 0 and 0.
        dataAdapter.setData(matchDetail.stats)
        tvAttackHome.text = matchDetail.statMap[23]?.home?.toString() ?: "0"
        tvAttackVisit.text = matchDetail.statMap[23]?.away?.toString() ?: "0"
        pieAttack.apply {
            setValueHome(matchDetail.statMap[23]?.home ?: 0)
            setValueVisit(matchDetail.statMap[23]?.away ?: 0)
        }

        tvDangerousAttackHome.text = matchDetail.statMap[24]?.home?.toString() ?: "0"
        tvDangerousAttackVisit.text = matchDetail.statMap[24]?.away?.toString() ?: "0"
        pieDangerousAttack.apply {
            setValueHome(matchDetail.statMap[24]?.home ?: 0)
            setValueVisit(matchDetail.statMap[24]?.away ?: 0)
        }

        tvBallPossessionHome.text = matchDetail.statMap[25]?.home?.toString() ?: "0"
        tvBallPossessionVisit.text = matchDetail.statMap[25]?.away?.toString() ?: "0"
        pieBallPossession.apply {
            setValueHome(matchDetail.statMap[25]?.home ?: 0)
            setValueVisit(matchDetail.statMap[25]?.away ?: 0)
        }

        // 黄牌
        tvHuangPaiHome.text = matchDetail.statMap[3]?.home?.toString() ?: "0"
        tvHuangPaiVisit.text = matchDetail.statMap[3]?.away?.toString() ?: "0"

        tvHongPaiHome.text = matchDetail.statMap[4]?.home?.toString() ?: "0"
        tvHongPaiVisit.text = matchDetail.statMap[4]?.away?.toString() ?: "0"

        tvJiaoQiuHome.text = matchDetail.statMap[2]?.home?.toString() ?: "0"
        tvJiaoQiuVisit.text = matchDetail.statMap[2]?.away?.toString() ?: "0"

        tvSheZhengHome.text = matchDetail.statMap[21]?.home?.toString() ?: "0"
        tvSheZhengVisit.text = matchDetail.statMap[21]?.away?.toString() ?: "0"

        lineSheZheng.apply {
            setValueHome(matchDetail.statMap[21]?.home ?: 0)
            setValueVisit(matchDetail.statMap[21]?.away ?: 0)
        }

        tvShePianHome.text = matchDetail.statMap[22]?.home?.toString() ?: "0"
        tvShePianVisit.text = matchDetail.statMap[22]?.away?.toString() ?: "0"

        lineShePian.apply {
            setValueHome(matchDetail.statMap[22]?.home ?: 0)
            setValueVisit(matchDetail.statMap[22]?.away ?: 0)
        }

        // Both lists are reversed before display, so the last element from the server appears
        // first. A null list is passed on as null.
        textLiveAdapter.adapter.setData(matchDetail.textLive?.reversed())
        eventAdapter.adapter.setData(matchDetail.incidents?.reversed())

        // Only a non-empty check fails here: an empty, non-null textLive selects the right tab. A
        // null textLive gives null == 0, which is false, so the left tab is selected. This runs on
        // every update and overrides the tab the user picked.
        if (matchDetail.textLive?.size == 0) {
            select(R.id.right)
        } else {
            select(R.id.left)
        }

    }

    companion object {
        /**
         * A type of 2 returns the basketball RealtimeFragment. Any other value, including null,
         * returns this football fragment.
         */
        fun newRealTimeFragment(type: Int?): BaseFragment<out BaseViewModel<Model>> {
            return when (type) {
                2 -> {
                    com.velvera.live.match.realtime.basketball.RealtimeFragment()
                }
                else -> {
                    RealtimeFragment()
                }
            }
        }
    }
}
