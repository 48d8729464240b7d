/*
 * Filters the friend list received through the sticky FriendListEvent by the current query. For an
 * all-digit query it also asks FIMManager for the user with that ID and appends the UserInfoEvent
 * reply to the results. The query is kept, so a new friend list reruns it.
 */
package com.solrenor.im.conversion

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.R
import com.solrenor.im.friends.GoodFriendAdapter
import com.solrenor.im.view.SearchView
import com.solrenor.lib.FIMManager
import com.solrenor.lib.entity.User
import com.solrenor.lib.event.FriendListEvent
import com.solrenor.lib.event.UserInfoEvent
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Finds friends by name or remark, and any user by ID; a row opens the user.
 */
class SearchActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }
    }

    private val adapter = GoodFriendAdapter.Adapter()
    private var friends: List<User> = emptyList()
    private var query = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_choose_user)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<SearchView>(R.id.searchView).setOnSearchListener { search(it.trim()) }
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sticky, so the last posted friend list arrives as soon as onCreate registers, before any
     * search.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventFriendsList(event: FriendListEvent) {
        friends = event.friendList
        search(query)
    }

    private fun search(text: String) {
        query = text
        // An empty query clears the results; otherwise a friend matches when the nickname or the
        // name from getUserName contains the text, ignoring case.
        adapter.data = if (text.isEmpty()) emptyList() else friends.filter {
            it.nickName.contains(text, true) || FIMManager.getInstance().getUserName(it.id.toInt())?.contains(text, true) == true
        }
        if (text.isNotEmpty() && text.all { it.isDigit() }) FIMManager.getInstance().getUserInfo(text, 0, 0, 0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUserInfo(event: UserInfoEvent) {
        // Only a reply whose fid equals the current query is added, and only once. For query 1234,
        // a user with fid 1234 who is not yet listed is appended; replies for an older query are
        // dropped.
        val found = adapter.data ?: return
        if (event.user.fid.toString() == query && found.none { it.id == event.user.id }) adapter.data = found + event.user
    }
}
