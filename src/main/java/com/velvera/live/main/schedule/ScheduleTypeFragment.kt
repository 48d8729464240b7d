/*
 * Holds a ViewPager of schedule lists with a TabLayout bound to it, for one schedule type read
 * from its arguments. Filtering is forwarded to the page currently shown, and refreshing uses the
 * Filterable interface's implementation.
 */
package com.velvera.live.main.schedule

import android.os.Bundle
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.velvera.base.fragment.RefreshFragment
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R

import kotlinx.android.synthetic.main.fragment_schedule_type.*

class ScheduleTypeFragment : RefreshFragment<DefaultViewModel>(), ViewPager.OnPageChangeListener, Filterable {

    companion object {
        /**
         * A null type is stored as 1, which is also the default when arguments are missing.
         */
        fun newInstance(type: Int?): ScheduleTypeFragment {
            return ScheduleTypeFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type ?: 1)
                }
            }
        }
    }

    override fun refresh() {
        super<Filterable>.refresh()
    }

    val type by lazy {
        arguments?.getInt("type") ?: 1
    }

    private val fragmentAdapter by lazy {
        ScheduleListFragmentAdapter(childFragmentManager)
    }

    // The name is fully qualified because this package has its own ScheduleViewModel; the model is
    // created on first use with this fragment's type.
    val todayScheduleViewModel by lazy {
        com.velvera.live.main.schedule.all.ScheduleViewModel(type)
    }

    override fun getContentLayout(): Int = R.layout.fragment_schedule_type

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        viewPager.adapter = fragmentAdapter
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        fragmentAdapter.fragments.getOrNull(position)?.view?.requestLayout()
    }

    // Acts only when the current page is the ScheduleFragment from the all package and also
    // implements Filterable; for any other page, or an empty pager, it does nothing.
    override fun filter(view: View) {
        (fragmentAdapter.fragments.getOrNull(viewPager.currentItem) as? com.velvera.live.main.schedule.all.ScheduleFragment)?.apply {
            if (this is Filterable) {
                this.filter(view)
            }
        }
    }
}
