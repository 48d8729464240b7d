/*
 * Binds pickable users into item_fr_user rows with avatar, nickname and check box. setData
 * replaces the shown list, which may be a search result, while userList keeps every candidate.
 * Ticks are derived from selectUsers at bind time; this adapter never changes that list itself.
 */
package com.solrenor.im.chat

import android.view.ViewGroup
import android.widget.CheckBox
import com.solrenor.R
import com.solrenor.lib.entity.User
import com.solrenor.lib.ui.gatherimage.UserIconView
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder

/**
 * Users to pick for a group, each with a check box; selectUsers holds the picked ids.
 */
class InviteMembersAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    private var users: List<User>? = null

    val data: List<User>? get() = users

    /** Every user that can be picked, whatever the search shows. */
    var userList: List<User>? = null

    /**
     * Ids are stored as Int because binding compares user.id.toInt(). Editing the list does not
     * redraw; call setData afterwards.
     */
    val selectUsers: MutableList<Int?> = mutableListOf()

    fun setData(list: List<User>?) {
        users = list
        onDataChanged()
    }

    override fun getItemCount() = users?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_fr_user, this).apply {
            setOnClickListener()
            // The check box gets its own child click, besides the row click.
            addOnChildClickListener(R.id.icCheckBox)
        }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // A null list or a position outside it binds nothing.
        val user = users?.getOrNull(position) ?: return
        holder.getView<UserIconView>(R.id.headerView).setIconUrl(user.headUrl)
        holder.getTextView(R.id.userName).text = user.nickName
        holder.getView<CheckBox>(R.id.icCheckBox).apply {
            // item_fr_user is also bound by MembersCardActivityAdapter, which leaves the check box
            // as the layout has it; here it is forced visible.
            visibility = android.view.View.VISIBLE
            isChecked = user.id.toInt() in selectUsers
        }
    }
}
