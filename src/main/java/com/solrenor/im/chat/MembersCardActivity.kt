/*
 * Lets the user pick a friend and sends that friend's card as a message into the conversation
 * given by the conversationId extra. The friend list arrives as a sticky FriendListEvent after
 * onCreate requests it. A local copy of that list backs the search box. Tapping a row sends the
 * card and closes the screen.
 */
package com.solrenor.im.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.R
import com.solrenor.im.view.SearchView
import com.solrenor.lib.FIMManager
import com.solrenor.lib.entity.User
import com.solrenor.lib.event.FriendListEvent
import com.solrenor.lib.utils.MessageInfoUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MembersCardActivity : BaseStatefulActivity<DefaultViewModel>() {

    private val conversationId by lazy { intent.getLongExtra("conversationId", 0) }

    private val adapter by lazy { MembersCardActivityAdapter() }

    /**
     * Holds the full list, so filtering the adapter never loses entries and an empty query can
     * restore them.
     */
    private val friendList = mutableListOf<User>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_choose_user)
        // Registered before getFriendsList is called, so the reply is not missed.
        EventBus.getDefault().register(this)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnItemClickListener { _, position ->
            val t = adapter.data?.getOrNull(position)
            if (t != null) {
                sendMemberCards(t)
            }
        }
        FIMManager.getInstance().getFriendsList()
        findViewById<SearchView>(R.id.searchView).setOnSearchListener { search(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Being sticky, this also receives a friend list posted before the activity existed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventFriendsList(event: FriendListEvent) {
        adapter.setData(event.friendList)
        friendList.clear()
        friendList.addAll(event.friendList)
    }

    /**
     * Matches only a case-sensitive substring of nickName. An empty query shows the whole
     * friendList again.
     */
    private fun search(str: String) {
        if (str.isEmpty()) {
            adapter.setData(friendList)
        } else {
            val users = mutableListOf<User>()
            for (t in friendList) {
                if (t.nickName.contains(str)) {
                    users.add(t)
                }
            }
            adapter.setData(users)
        }
    }

    /**
     * The card built from the user's fid, id, nickname and avatar goes out as a message of type 7
     * to conversationId, and the screen closes without waiting for a send result.
     */
    private fun sendMemberCards(user: User) {
        val message = MessageInfoUtil.buildMessage(7, MessageInfoUtil.buildMemberCard(user.fid, user.id, user.nickName, user.headUrl), conversationId)
        FIMManager.getInstance().sendMessage(message)
        finish()
    }

    companion object {
        fun start(context: Context, conversationId: Long) {
            val intent = Intent(context, MembersCardActivity::class.java)
            intent.putExtra("conversationId", conversationId)
            context.startActivity(intent)
        }
    }
}
