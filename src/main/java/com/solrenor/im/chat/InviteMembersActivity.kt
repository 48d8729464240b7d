/*
 * Screen for choosing users, either to add to a group (or to start a new group when groupID is not
 * a group) or to remove members from a group, depending on the isAdd extra. In add mode the list
 * comes from a friend list event requested from FIMManager. In remove mode it is built straight
 * from the group's member list. Taps toggle ids in adapter.selectUsers, and the title-bar button
 * hands that set to inviteMembers. The outcome arrives later as EventBus events, which close the
 * screen on success, so registration must stay in place from onCreate to onDestroy.
 */
package com.solrenor.im.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.solrenor.R
import com.solrenor.im.common.InputDialog
import com.solrenor.im.view.SearchView
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.UserData
import com.solrenor.lib.entity.User
import com.solrenor.lib.event.CreateGroupEvent
import com.solrenor.lib.event.FriendListEvent
import com.solrenor.lib.event.GroupAddMemberEvent
import com.solrenor.lib.event.GroupDelMemberEvent
import com.solrenor.lib.fim.FIMUtils
import com.solrenor.lib.utils.MessageInfoUtil
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InviteMembersActivity : BaseStatefulActivity<DefaultViewModel>() {

    /**
     * Defaults to true, so a launch without the extra opens in add mode.
     */
    private val isAdd by lazy { intent.getBooleanExtra("isAdd", true) }
    private val groupID by lazy { intent.getLongExtra("groupID", 0) }
    private val adapter by lazy { InviteMembersAdapter() }
    private var submitButton: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_choose_user)
        // Registering before getFriends runs means the friend list reply cannot arrive before this
        // subscriber exists.
        EventBus.getDefault().register(this)
        // The returned view is kept so onItemSelected can rewrite its label with the selection
        // count.
        submitButton = titleBar.addTextMenu(getString(R.string.finish), R.drawable.shape_fr_corner_5, 14) {
            inviteMembers()
        } as TextView
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnItemChildClickListener { view, position ->
            val user: User? = adapter.data?.getOrNull(position)
            when(view.id) {
                R.id.icCheckBox -> user?.let { onItemSelected(it.id) }
            }
        }
        adapter.setOnItemClickListener { _, position ->
            val any = adapter.data?.getOrNull(position)
            if (any != null && any is User) {
                onItemSelected(any.id)
                adapter.onDataChanged()
            }
        }
        // In remove mode with a groupID that is not a group, nothing is loaded and the list stays
        // empty.
        if (isAdd) {
            getFriends()
        } else {
            if (FIMUtils.isGroup(groupID)) {
                FIMManager.getInstance().getGroupsInfo(groupID)?.let {
                    val users = FIMManager.getInstance().getGroupMemberList(groupID)
                        .filter { u -> u.id != UserData.uid && !UserData.isAdminUser(it, u.id) && !UserData.isHostUser(it, u.id) }
                    val sorts = FriendListEvent.sortUsers(users)
                    adapter.setData(sorts)
                    // userList keeps the full list so search can restore it after filtering.
                    adapter.userList = sorts
                }
            }
        }
        findViewById<SearchView>(R.id.searchView).setOnSearchListener { search(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun getFriends() {
        FIMManager.getInstance().getFriendsList()
    }

    /**
     * Because the subscription is sticky, a FriendListEvent posted earlier is delivered as soon as
     * this activity registers, so the list can fill before the new request answers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventFriendsList(event: FriendListEvent) {
        val users = mutableListOf<User>()
        val friendList = event.friendList
        // For an existing group, friends who are already members are dropped: friends A, B and C
        // with member B leave A and C. If the group info is missing, every friend is shown.
        if (FIMUtils.isGroup(groupID)) {
            FIMManager.getInstance()
                .getGroupsInfo(groupID)?.let {
                    val memList = FIMManager.getInstance().getGroupMemberList(groupID)
                    friendList.forEach { fr ->
                        var isIn = false
                        memList.forEach { mr ->
                            if (fr.id == mr.id) {
                                isIn = true
                            }
                        }
                        if (!isIn) {
                            users.add(fr)
                        }
                    }
                } ?: let {
                    users.addAll(friendList)
                }
        } else {
            users.addAll(friendList)
        }
        adapter.setData(users)
        adapter.userList = users
    }

    /**
     * Filters userList, the full list, so a shorter query brings matches back. An empty query
     * shows all of userList. Matching is a case-sensitive substring test on nickName, then on
     * getUserName.
     */
    private fun search(str: String) {
        if (str.isEmpty()) {
            adapter.setData(adapter.userList)
        } else {
            val users = mutableListOf<User>()
            for (t in adapter.userList ?: emptyList()) {
                if (t is User) {
                    if (t.nickName.contains(str)) {
                        users.add(t)
                        continue
                    }
                    val name = FIMManager.getInstance().getUserName(t.id.toInt())
                    if (name != null && name.contains(str)) {
                        users.add(t)
                    }
                }
            }
            adapter.setData(users)
        }
    }

    /**
     * Toggles the id in or out of selectUsers, stored as Int, and shows the count on the button,
     * for example the finish label followed by (2) when two are picked. A null id changes nothing.
     */
    private fun onItemSelected(userID: Long?) {
        if (userID?.toInt() in adapter.selectUsers) {
            adapter.selectUsers.remove(userID?.toInt())
        } else {
            if (userID != null) {
                adapter.selectUsers.add(userID?.toInt())
            }
        }
        if (adapter.selectUsers.size == 0) {
            submitButton?.text = getString(R.string.finish)
        } else {
            submitButton?.text = getString(R.string.finish) + "(${adapter.selectUsers.size})"
        }
    }

    /**
     * Builds a JSON payload with the current user as hoster, each selected user found in userList,
     * and the typed reason, then sends it to the group as a message of type 10001. Selected ids
     * missing from userList are skipped.
     */
    private fun sendConfirmMessage(reason: String) {
        val hoster = JsonObject().apply {
            addProperty("uid", UserData.uid)
            addProperty("nickname", UserData.user?.nickname)
            addProperty("headurl", UserData.user?.headurl)
        }
        val users = JsonArray()
        for (uid in adapter.selectUsers) {
            adapter.userList?.firstOrNull { it.id.toInt() == uid }?.let {
                users.add(JsonObject().apply {
                    addProperty("uid", it.id)
                    addProperty("nickname", it.nickName)
                    addProperty("headurl", it.headUrl)
                    addProperty("realNickName", it.nickName)
                })
            }
        }
        JsonObject().apply {
            add("hoster", hoster)
            add("users", users)
            addProperty("reason", reason)
        }.let {
            val message = MessageInfoUtil.buildMessage(10001, it.toString(), groupID)
            FIMManager.getInstance().sendMessage(message)
        }
    }

    /**
     * An empty selection only shows a toast. Each other path hands selectUsers to FIMManager, and
     * its result comes back through one of the event handlers below.
     */
    private fun inviteMembers() {
        if (adapter.selectUsers.size == 0) {
            ToastUtils.showShort(R.string.chooseFriend)
            return
        }
        if (isAdd) {
            if (FIMUtils.isGroup(groupID)) {
                val info = FIMManager.getInstance().getGroupsInfo(groupID)
                // If the group info cannot be found, nothing is sent.
                if (info != null) {
                    // When add_limits is 1 and the user is neither host nor admin, no direct
                    // invite is made. A reason is asked for and sent to the group as a message
                    // instead, and the screen closes at once without waiting for an event.
                    if (info.add_limits == 1 && !UserData.isHost(info) && !UserData.isAdmin(info)) {
                        InputDialog.show(this, object : InputDialog.Callback {
                            override fun onPositive(value: String) {
                                sendConfirmMessage(value)
                                ToastUtils.showShort(getString(R.string.inviteSuccess))
                                finish()
                            }

                            override fun onNegative() {

                            }

                        })
                    } else {
                        FIMManager.getInstance().inviteUserToGroup(groupID, adapter.selectUsers)
                    }
                }
            } else {
                // Without a group, the selected users become the members of a new group, and
                // onCreateGroupEvent opens its chat.
                FIMManager.getInstance().createGroup(adapter.selectUsers, "", "")
            }
        } else {
            FIMManager.getInstance().delGroupMember(groupID, adapter.selectUsers)
        }
    }

    /**
     * Result 1 closes the screen, 24 shows the group-full message, and any other value shows a
     * generic failure while keeping the selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInviteUserEvent(event: GroupAddMemberEvent) {
        when(event.result) {
            1 -> {
                ToastUtils.showShort(R.string.addSuccess)
                finish()
            }
            24 -> {
                ToastUtils.showShort(R.string.groupFull)
            } else -> {
                ToastUtils.showShort(R.string.addFail)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCreateGroupEvent(event: CreateGroupEvent) {
        // Finishes first and then opens the new group's chat from this context.
        finish()
        ChatActivity.chat(this, event.group.id, getString(R.string.groupChat))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoveUserEvent(event: GroupDelMemberEvent) {
        // Only result 1 closes the screen; any other result leaves the selection in place.
        if (event.result == 1) {
            finish()
        }
    }

    companion object {
        const val INVITE_CODE = 1167041285
        fun start(context: Context, groupID: Long, isAdd: Boolean) {
            val intent = Intent(context, InviteMembersActivity::class.java)
            intent.putExtra("groupID", groupID)
            intent.putExtra("isAdd", isAdd)
            context.startActivity(intent)
        }
    }
}
