/*
 * Loads the pending friend requests from FIMManager as pairs of user and reason into applications,
 * which the inline adapter reads directly. Accepting a request calls agreeFriend and, on success,
 * loads the whole list again so the page shows the server's current state. Every error is shown as
 * a toast of the server's message.
 */
package com.solrenor.im.friends

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.R
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKitCallBack
import com.solrenor.lib.entity.User
import com.solrenor.lib.ui.gatherimage.UserIconView
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.vm.DefaultViewModel

/**
 * The friend requests waiting for an answer, each with its reason and an accept button.
 */
class ApplicationActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ApplicationActivity::class.java))
        }
    }

    /**
     * Replaced as a whole by load; the adapter is told to redraw after each replacement.
     */
    private var applications: List<Pair<User, String>> = emptyList()

    private val adapter = object : BaseAdapter<BaseAdapter.BaseViewHolder>() {
        override fun getItemCount() = applications.size

        // Each row registers only its accept button for clicks.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            parent.newBaseViewHolder(R.layout.item_fr_user, this).apply { addOnChildClickListener(R.id.btnAction) }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // Each row shows the applicant's nickname, with the request's reason underneath and an
            // accept button.
            val (user, reason) = applications[position]
            holder.getView<UserIconView>(R.id.headerView).setIconUrl(user.headUrl)
            holder.getTextView(R.id.userName).text = user.nickName
            holder.getTextView(R.id.tvDesc).apply {
                visibility = View.VISIBLE
                text = reason
            }
            holder.getTextView(R.id.btnAction).apply {
                visibility = View.VISIBLE
                setText(R.string.im_accept)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_phone_contact)
        setTitle(R.string.im_friend_requests)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // getOrNull skips a position that no longer exists, e.g. a tap that lands after a reload
        // replaced the list.
        adapter.setOnItemChildClickListener { _, position ->
            applications.getOrNull(position)?.let { (user, _) ->
                FIMManager.getInstance().agreeFriend(user.id, object : FUIKitCallBack<Int> {
                    // Reloading after success drops the accepted request as soon as the server no
                    // longer lists it.
                    override fun onSuccess(obj: Int?) = load()
                    override fun onError(module: String?, errCode: Int, errMsg: String?) = ToastUtil.toastShortMessage(errMsg)
                })
            }
        }
        load()
    }

    private fun load() {
        FIMManager.getInstance().getApplications(object : FUIKitCallBack<List<Pair<User, String>>> {
            override fun onSuccess(obj: List<Pair<User, String>>) {
                // The reply replaces the list whole, so an empty reply empties the page.
                applications = obj
                adapter.onDataChanged()
            }

            override fun onError(module: String?, errCode: Int, errMsg: String?) = ToastUtil.toastShortMessage(errMsg)
        })
    }
}
