/*
 * Shows a bottom-anchored list of the indices 0 until a caller-given size and reports the tapped
 * index. show() puts the size into the fragment arguments and keeps the callback in a field.
 * onViewCreated then reads the size back lazily, fills the adapter and wires taps to the callback.
 * The callback is never put in the arguments, so an instance created without show() ignores taps.
 */
package com.velvera.live.room.router

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.dialog.BaseDialog
import com.velvera.base.util.getDimen
import com.velvera.live.R

/**
 * Bottom-anchored dialog listing the size choices 0 until size; tapping one reports its index to
 * the callback.
 */
class RouterDialog : BaseDialog() {

    companion object {

        /**
         * Does nothing unless the context is a FragmentActivity.
         */
        fun show(context: Context, size: Int, callback: Callback) {
            (context as? FragmentActivity)?.run {
                val dialog = RouterDialog()
                dialog.callback = callback
                dialog.arguments = Bundle().apply {
                    putInt("size", size)
                }
                // The hash code gives each shown instance its own tag.
                dialog.show(supportFragmentManager, dialog.hashCode().toString())
            }
        }
    }

    interface Callback {

        /**
         * 选择某一项
         * @param index 下标 0开始
         */
        fun onRouter(index: Int)

        companion object {
            const val CALLBACK_FLAG = 981480963
        }

    }

    private var callback: Callback? = null

    /**
     * Null when no arguments were set.
     */
    private val size by lazy { arguments?.getInt("size") }

    override fun getLayout() = R.layout.dialog_router

    override fun getMargin() = getDimen(R.dimen.dp48)

    private val adapter by lazy { RouterAdapter() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvNegative).setOnClickListener { dismiss() }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setData(ArrayList<Int>().apply {
            // Size 3 gives three items: 0, 1, 2. This throws if the "size" argument is absent.
            for (i in 0 until this@RouterDialog.size!!) {
                add(i)
            }
        })
        // The position equals the item value because the list is 0 until size. With a null
        // callback a tap neither reports nor dismisses.
        adapter.setOnItemClickListener { _, position ->
            callback?.run {
                onRouter(position)
                dismiss()
            }
        }

    }

    override fun getGravity() = Gravity.BOTTOM
}
