/*
 * Lists friends and lets the user delete one after a confirmation dialog. The list arrives only
 * through FriendListEvent, which is sticky, so the last posted list is delivered as soon as
 * onCreate registers. A delete click stores the item's id. The dialog's onPositive then shows
 * loading and calls deleteFriend, and the next FriendListEvent replaces the list and hides the
 * loading. Changes to IMApp.conversation also refresh the adapter.
 */
package com.solrenor.im.friends

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.RecyclerView

import com.solrenor.R
import com.solrenor.im.IMApp
import com.solrenor.im.common.AskDialog
import com.solrenor.lib.FIMManager
import com.solrenor.lib.event.FriendListEvent
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.adapter.BaseRefreshAdapter
import com.velvera.base.vm.DefaultViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContactsActivity : BaseStatefulActivity<DefaultViewModel>(), TextWatcher, AskDialog.Callback {

    companion object {

        /**
         * 启动方法
         */
        fun start(context: Context?) {
            context?.apply {
                val intent = Intent(context, ContactsActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_view) }
    /**
     * The RecyclerView gets this anonymous wrapper, while the wrapped ContactsAdapter holds the
     * data and the child-click listener.
     */
    private val adapter by lazy { object : BaseRefreshAdapter<ContactsAdapter>(ContactsAdapter()) {} }

    /**
     * Holds the id between the item click and onPositive; each click overwrites it, so it always
     * refers to the last item chosen.
     */
    private var deleteUserId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_phone_contact)
        recyclerView.adapter = adapter
        adapter.adapter.setOnItemChildClickListener { _, position ->
            adapter.adapter.data?.getOrNull(position)?.also {
                deleteUserId = it.id.toInt()
                AskDialog.askDeleteFriend(this, this)
            }
        }
        EventBus.getDefault().register(this)
        IMApp.conversation.observe(this) {
            adapter.onDataChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventFriendsList(event: FriendListEvent) {
        adapter.adapter.friends = event.friendList
        hideLoading()
    }

    /**
     * Loading stays visible until a FriendListEvent reaches onEventFriendsList.
     */
    override fun onPositive() {
        showLoading()
        FIMManager.getInstance().deleteFriend(deleteUserId)
    }

    override fun onNegative() {
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
