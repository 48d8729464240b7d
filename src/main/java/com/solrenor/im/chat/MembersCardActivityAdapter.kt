/*
 * Lists friends in item_fr_user rows with avatar and nickname only. Each row gets a click
 * listener, and data exposes the current list for looking up a clicked position.
 */
package com.solrenor.im.chat

import android.view.ViewGroup
import com.solrenor.R
import com.solrenor.lib.entity.User
import com.solrenor.lib.ui.gatherimage.UserIconView
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder

/**
 * The friends whose card can be sent.
 */
class MembersCardActivityAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    private var users: List<User>? = null

    val data: List<User>? get() = users

    /**
     * Replaces the whole list; unlike InviteMembersAdapter it takes no null.
     */
    fun setData(list: List<User>) {
        users = list
        onDataChanged()
    }

    override fun getItemCount() = users?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_fr_user, this).apply { setOnClickListener() }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // A position outside the list leaves the row unbound.
        val user = users?.getOrNull(position) ?: return
        holder.getView<UserIconView>(R.id.headerView).setIconUrl(user.headUrl)
        holder.getTextView(R.id.userName).text = user.nickName
    }
}
