/*
 * Holders find and cache views by id and pass item, long and child clicks to the listeners set on
 * their adapter. Each click reads the holder's position at click time, less positionOffset, so the
 * listener gets an index into this adapter's own rows. A click on a holder with no current
 * position is dropped.
 */
package com.velvera.base.adapter

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter whose holders pass clicks to the adapter's listeners with the row's
 * position in this adapter (also when a BaseHeaderAdapter wraps it).
 */
abstract class BaseAdapter<VH : BaseAdapter.BaseViewHolder> : RecyclerView.Adapter<VH>() {

    fun interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun interface OnItemChildClickListener {
        fun onItemChildClick(view: View, position: Int)
    }

    fun interface OnItemLongClickListener {
        fun onItemLongClick(view: View, position: Int)
    }

    /**
     * A null listener means that kind of click is ignored.
     */
    private var itemClickListener: OnItemClickListener? = null
    private var itemChildClickListener: OnItemChildClickListener? = null
    private var itemLongClickListener: OnItemLongClickListener? = null

    fun setOnItemClickListener(l: OnItemClickListener?) {
        itemClickListener = l
    }

    fun setOnItemChildClickListener(l: OnItemChildClickListener?) {
        itemChildClickListener = l
    }

    fun setOnItemLongClickListener(l: OnItemLongClickListener?) {
        itemLongClickListener = l
    }

    fun onDataChanged() {
        notifyDataSetChanged()
    }

    fun onItemDataChanged(position: Int) {
        notifyItemChanged(position)
    }

    /**
     * With a null adapter, as BaseHeaderAdapter passes for its full-width rows, every click helper
     * does nothing.
     */
    open class BaseViewHolder(itemView: View, private val adapter: BaseAdapter<*>?) : RecyclerView.ViewHolder(itemView) {

        /**
         * findViewById results by id. An id that is not found stores null, so it is looked up
         * again on the next call.
         */
        private val views = SparseArray<View>()

        /**
         * Rows a wrapping adapter puts before this adapter's rows; set by the wrapper on binding.
         */
        var positionOffset = 0

        val context: Context get() = itemView.context

        /**
         * NO_POSITION passes through unchanged and fails the pos >= 0 checks. Example: under a
         * header, positionOffset is 1, so absolute row 4 reports 3.
         */
        private val innerPosition: Int
            get() = if (absoluteAdapterPosition == RecyclerView.NO_POSITION) RecyclerView.NO_POSITION
            else absoluteAdapterPosition - positionOffset

        fun getView(@IdRes id: Int): View = getView<View>(id)

        /**
         * Both getView overloads erase to the same JVM signature, so this one needs another JVM
         * name.
         */
        @JvmName("getViewTyped")
        @Suppress("UNCHECKED_CAST")
        fun <T : View> getView(@IdRes id: Int): T {
            var view = views.get(id)
            if (view == null) {
                view = itemView.findViewById(id)
                views.put(id, view)
            }
            return view as T
        }

        fun getTextView(@IdRes id: Int): TextView = getView<TextView>(id)

        fun getImageView(@IdRes id: Int): ImageView = getView<ImageView>(id)

        fun getRecyclerView(@IdRes id: Int): RecyclerView = getView<RecyclerView>(id)

        /**
         * Item clicks reach the listener only after this is called. The listener is looked up per
         * click, so it may be set later.
         */
        fun setOnClickListener() {
            itemView.setOnClickListener { v ->
                val pos = innerPosition
                if (pos >= 0) adapter?.itemClickListener?.onItemClick(v, pos)
            }
        }

        fun setOnLongClickListener() {
            itemView.setOnLongClickListener { v ->
                val pos = innerPosition
                val l = adapter?.itemLongClickListener
                if (pos >= 0 && l != null) {
                    l.onItemLongClick(v, pos)
                    // True consumes the long press so no click follows. False, when there is no
                    // listener or position, leaves the press to the system.
                    true
                } else false
            }
        }

        /**
         * Every registered child shares the one listener, which tells children apart by the view
         * passed in.
         */
        fun addOnChildClickListener(@IdRes id: Int) {
            getView(id).setOnClickListener { v ->
                val pos = innerPosition
                if (pos >= 0) adapter?.itemChildClickListener?.onItemChildClick(v, pos)
            }
        }
    }
}
