/*
 * A panel listing numbered router choices with a close button. setRouter fills RouterAdapter with
 * one label per choice. Tapping a row does two things in order: it stores the position as
 * selectedIndex, which triggers onDataChanged so the highlight moves, and then it reports the
 * position through routerRateListener.onRouter. Tapping imgClose, or any part of the panel that no
 * child consumes, reports onCancel instead. All four constructors do the same inflate and wiring,
 * so a change to one must be repeated in the others. The adapter draws the selected row with
 * shape_router and every other row with shape_unselected.
 */
package com.velvera.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseAdapter.BaseViewHolder
import com.velvera.base.util.getString
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R

class RouterLayout : LinearLayout {

    /**
     * Host callback; while it is null, row taps still move the highlight but nothing is reported.
     */
    var routerRateListener: RouterRateListener? = null

    /**
     * These lazy lookups are valid only after the inflate in each constructor, which is why the
     * wiring follows that call.
     */
    private val rvRouter by lazy { findViewById<RecyclerView>(R.id.rvRouter) }
    private val imgClose by lazy { findViewById<ImageView>(R.id.imgClose) }
    private val routerAdapter by lazy { RouterAdapter() }

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.layout_router_select, this)
        rvRouter.adapter = routerAdapter
        // The highlight is updated before the listener runs. The position is 0-based while labels
        // count from 1, so tapping the label ending in 1 reports 0.
        routerAdapter.setOnItemClickListener { _, position ->
            routerAdapter.selectedIndex = position
            routerRateListener?.onRouter(position)
        }

        // Taps on the panel that no child handles land here and cancel, just as the close icon
        // does.
        setOnClickListener {
            routerRateListener?.onCancel()
        }
        imgClose.setOnClickListener {
            routerRateListener?.onCancel()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.layout_router_select, this)
        rvRouter.adapter = routerAdapter
        routerAdapter.setOnItemClickListener { _, position ->
            routerAdapter.selectedIndex = position
            routerRateListener?.onRouter(position)
        }

        setOnClickListener {
            routerRateListener?.onCancel()
        }
        imgClose.setOnClickListener {
            routerRateListener?.onCancel()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.layout_router_select, this)
        rvRouter.adapter = routerAdapter
        routerAdapter.setOnItemClickListener { _, position ->
            routerAdapter.selectedIndex = position
            routerRateListener?.onRouter(position)
        }

        setOnClickListener {
            routerRateListener?.onCancel()
        }
        imgClose.setOnClickListener {
            routerRateListener?.onCancel()
        }
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.layout_router_select, this)
        rvRouter.adapter = routerAdapter
        routerAdapter.setOnItemClickListener { _, position ->
            routerAdapter.selectedIndex = position
            routerRateListener?.onRouter(position)
        }

        setOnClickListener {
            routerRateListener?.onCancel()
        }
        imgClose.setOnClickListener {
            routerRateListener?.onCancel()
        }
    }

    /**
     * setRouter(3) gives three labels: the router string followed by 1, 2 and 3. A max of 0 or
     * less gives an empty list. selectedIndex is not reset, so after a shorter list it can match
     * no row and nothing is highlighted.
     */
    fun setRouter(max: Int) {
        routerAdapter.data = (1..max).map { getString(R.string.router) + it }
    }

    /**
     * Holds the labels and the selected position; both setters call onDataChanged on every
     * assignment, even when the value is the same.
     */
    class RouterAdapter : BaseAdapter<BaseViewHolder>() {

        var data: List<String>? = null
            set(value) {
                field = value
                onDataChanged()
            }
        /**
         * A 0-based index into data, not checked against its size.
         */
        var selectedIndex = 0
            set(value) {
                field = value
                onDataChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return parent.newBaseViewHolder(R.layout.item_router_selector, this)
        }

        override fun getItemCount(): Int {
            return data?.size ?: 0
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // getOrNull skips binding when position falls outside data.
            data?.getOrNull(position)?.let {
                holder.setOnClickListener()
                val tvRouter = holder.getTextView(R.id.tvRouter)

                tvRouter.text = it
                // Every row has its background set on each bind, so a recycled holder never keeps
                // a highlight from an earlier position.
                if (selectedIndex == position) {
                    tvRouter.setBackgroundResource(R.drawable.shape_router)
                } else {
                    tvRouter.setBackgroundResource(R.drawable.shape_unselected)
                }
            }
        }

    }

    /**
     * Callbacks to the host; onRouter receives the 0-based row position.
     */
    interface RouterRateListener {
        fun onCancel()
        fun onRouter(idx: Int)
        fun onMovieRate(idx: Int, icon: Int)
    }

}
