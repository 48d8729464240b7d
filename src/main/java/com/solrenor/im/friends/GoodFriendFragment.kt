/*
 * Asks FIMManager for the friend list on each resume and takes the reply from the sticky
 * FriendListEvent. It hands the sorted list and IMApp's friend-request count to GoodFriendAdapter.
 */
package com.solrenor.im.friends

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.R
import com.solrenor.im.IMApp
import com.solrenor.lib.FIMManager
import com.solrenor.lib.event.FriendListEvent
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.vm.DefaultViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The friends by first letter, under the links to search, friend requests (with their count) and
 * groups.
 */
open class GoodFriendFragment : BaseFragment<DefaultViewModel>() {

    private val adapter = GoodFriendAdapter()

    override fun getContentLayout() = R.layout.fragment_fr_goodfriend

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Registration follows the view's lifetime, paired with the unregister in onDestroyView;
        // being sticky, the last friend list arrives right after registering.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        FIMManager.getInstance().getFriendsList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventFriendsList(event: FriendListEvent) {
        // sortUsers runs before the list reaches the adapter, and the count is read again on every
        // list event.
        adapter.friendList = FriendListEvent.sortUsers(event.friendList)
        adapter.unReadCount = IMApp.friendUnreadCount
    }
}
