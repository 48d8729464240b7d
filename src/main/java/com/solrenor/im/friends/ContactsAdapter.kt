/*
 * Draws each friend with a head image and a name, taken from getUserName when not blank or else
 * the nickname. Each row has a delete button whose taps go to the item-child listener.
 */
package com.solrenor.im.friends

import android.view.View
import android.view.ViewGroup
import com.solrenor.R
import com.solrenor.lib.FIMManager
import com.solrenor.lib.entity.User
import com.solrenor.lib.ui.gatherimage.UserIconView
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder

/**
 * The contacts, each with a delete button.
 */
class ContactsAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    /**
     * Setting the list redraws every row.
     */
    var friends: List<User> = emptyList()
        set(value) {
            field = value
            onDataChanged()
        }

    /**
     * The same list under a nullable type; it is never null here.
     */
    val data: List<User>? get() = friends

    override fun getItemCount() = friends.size

    /**
     * Only the delete button is registered for clicks, not the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_fr_user, this).apply { addOnChildClickListener(R.id.btnAction) }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val user = friends[position]
        holder.getView<UserIconView>(R.id.headerView).setIconUrl(user.headUrl)
        holder.getTextView(R.id.userName).text =
            FIMManager.getInstance().getUserName(user.id.toInt())?.takeIf { it.isNotBlank() } ?: user.nickName
        holder.getTextView(R.id.btnAction).apply {
            visibility = View.VISIBLE
            setText(R.string.delete)
        }
    }
}
