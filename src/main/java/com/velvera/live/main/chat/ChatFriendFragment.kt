/*
 * Builds Home's chat tab as a pager of two child pages, conversations then friends, with a
 * TabLayout linked to it.
 */
package com.velvera.live.main.chat

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvera.base.adapter.FragmentAdapter
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.main.friends.LiveFriendsFragment

/**
 * The chat tab of Home: the conversations and the friends, one page each.
 */
class ChatFriendFragment : BaseFragment<DefaultViewModel>() {

    override fun getContentLayout() = R.layout.fragment_chat_friend

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        val viewPager = view.findViewById<ViewPager>(R.id.viewPager)
        val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
        // The pages belong to childFragmentManager, so they live and die with this fragment; their
        // order sets the tab indexes used below.
        viewPager.adapter = FragmentAdapter(childFragmentManager, arrayListOf(LiveMessageFragment(), LiveFriendsFragment()))
        tabLayout.setupWithViewPager(viewPager)
        // setupWithViewPager creates the tabs from the adapter, so titles can only be set after
        // it, by index 0 and 1.
        tabLayout.getTabAt(0)?.setText(R.string.tabChat)
        tabLayout.getTabAt(1)?.setText(R.string.friends)
    }
}
