/*
 * Reads FIMManager's group list on every resume and draws each group with its members' head images
 * and its name. A tap opens ChatActivity with the group's id and name, and the title-bar menu
 * opens InviteMembersActivity. Because the list is reread on resume, any change that groupList
 * holds by then, such as a group created from the menu, appears when the page is shown again.
 */
package com.solrenor.im.friends

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.R
import com.solrenor.im.chat.ChatActivity
import com.solrenor.im.chat.InviteMembersActivity
import com.solrenor.lib.FIMManager
import com.solrenor.lib.entity.Group
import com.solrenor.lib.ui.gatherimage.UserIconView
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.vm.DefaultViewModel

/**
 * The user's groups; a row opens the group's chat, the menu creates a group.
 */
class GroupActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, GroupActivity::class.java))
        }
    }

    /**
     * Replaced in onResume; the adapter reads it directly.
     */
    private var groups: List<Group> = emptyList()

    private val adapter = object : BaseAdapter<BaseAdapter.BaseViewHolder>() {
        override fun getItemCount() = groups.size

        // Rows are clickable as a whole; there is no child button.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            parent.newBaseViewHolder(R.layout.item_fr_user, this).apply { setOnClickListener() }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val group = groups[position]
            // The member list is fetched for every bound row.
            holder.getView<UserIconView>(R.id.headerView)
                .setIconUrls(FIMManager.getInstance().getGroupMemberList(group.id).map { it.headUrl })
            holder.getTextView(R.id.userName).text = group.name
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_phone_contact)
        setTitle(R.string.groupChat)
        titleBar.addTextMenu(getString(R.string.im_create_group)) { InviteMembersActivity.start(this, 0, true) }
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // getOrNull ignores a position that no longer exists in groups.
        adapter.setOnItemClickListener { view, position ->
            groups.getOrNull(position)?.let { ChatActivity.chat(view.context, it.id, it.name) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Taken on every resume, not only once at creation, and then the rows are redrawn.
        groups = FIMManager.getInstance().groupList
        adapter.onDataChanged()
    }
}
