/*
 * Shows the other live rooms of the hosting RoomActivity's match type. The nested LivingViewModel
 * fetches the list each time the view is created. The observer drops the room being watched,
 * stores the rest in LiveAdapter and notifies the EmptyAdapter wrapper. A tap reads that same
 * filtered list, so the clicked position opens the matching live in RoomActivity.
 */
package com.velvera.live.match.living

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.net.RequestListener
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.R
import com.velvera.live.api.Model
import com.velvera.live.api.getLives
import com.velvera.live.common.EmptyAdapter
import com.velvera.live.entity.Live
import com.velvera.live.room.RoomActivity

/** The room's live tab: the other live rooms of the room's match type; a tap opens one. */
class LivingFragment : BaseFragment<LivingFragment.LivingViewModel>() {

    class LivingViewModel : BaseViewModel<Model>() {
        val lives = MutableLiveData<List<Live>?>()

        override fun createModel() = Model

        fun getLives(matchType: Int?) {
            // A missing match type is sent as 0. A failure leaves lives unchanged, so the previous
            // list stays on screen.
            model.getLives(matchType ?: 0).subscribe(object : RequestListener<List<Live>>(this) {
                override fun onSuccess(result: List<Live>?) {
                    lives.value = result
                }

                override fun onFail(e: Throwable?) {
                }
            })
        }
    }

    /**
     * Null when the fragment is not in a RoomActivity. The filter then keeps every live, and
     * getLives sends 0 as the match type.
     */
    private val room get() = activity as? RoomActivity

    private val adapter by lazy { EmptyAdapter(LiveAdapter()) }

    override fun getContentLayout(): Int = R.layout.layout_recycler_view

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The position indexes the filtered list held by the inner adapter, and getOrNull turns a
        // stale position into null instead of throwing.
        adapter.adapter.setOnItemClickListener { v, position ->
            RoomActivity.start(v.context, adapter.adapter.lives?.getOrNull(position))
        }
        // roomId is turned into text before the comparison because the room keeps its id as a
        // string. For example, a Live with roomId 15 is dropped when the room's id is "15".
        viewModel.lives.observe(viewLifecycleOwner) { list ->
            adapter.adapter.lives = list?.filter { "${it.roomId}" != room?.roomId }
            // The wrapper is notified because it, not the inner LiveAdapter, is the adapter
            // attached to the RecyclerView.
            adapter.notifyDataSetChanged()
        }
        viewModel.getLives(room?.matchType)
    }

    private class LiveAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {
        var lives: List<Live>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            parent.newBaseViewHolder(R.layout.item_room_live, this)

        override fun getItemCount(): Int = lives?.size ?: 0

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val live = lives?.getOrNull(position) ?: return
            holder.setOnClickListener()
            holder.getImageView(R.id.ivCover).load(live.cover)
            holder.getTextView(R.id.tvTitle).text = live.title
            holder.getTextView(R.id.tvName).text = live.nickname
        }
    }
}
