/*
 * Builds the four pages of the schedule's match-type pager and their tab titles. The fragments and
 * titles lists are parallel, so index i of titles names page i of fragments. The page fragments
 * are created once with the adapter and handed out by position, not made on demand.
 */
package com.velvera.live.main.schedule

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velvera.base.util.getString
import com.velvera.live.R
import com.velvera.live.main.schedule.all.ScheduleFragment

/** The pages of one match type: all matches, then the in-play, coming and finished lists. */
class ScheduleListFragmentAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The order must match titles: all, in play, coming, finished.
     */
    val fragments: List<Fragment> = listOf(
        ScheduleFragment(),
        ScheduleListFragment.newInstance(ScheduleListFragment.STATUS_ING),
        ScheduleListFragment.newInstance(ScheduleListFragment.STATUS_SCHEDULE),
        ScheduleListFragment.newInstance(ScheduleListFragment.STATUS_END)
    )

    private val titles = listOf(R.string.schedule_all, R.string.living, R.string.statusTabSchedule, R.string.statusTabEnd)

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getPageTitle(position: Int): CharSequence = getString(titles[position])
}
