/*
 * A bottom sheet for choosing an avatar: a four-column grid of preset head images, plus gallery,
 * camera and cancel buttons. Each choice dismisses the sheet before calling the matching Callback
 * method. A preset tap passes that image's string to onSelectPhoto.
 */
package com.solrenor.im.mine

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solrenor.R
import com.velvera.base.util.getDimen
import com.velvera.base.util.loadRound

/** Picks the new avatar: one of the preset heads, a picture from the gallery, or a photo. */
class SelectHeadDialog private constructor(activity: Activity, heads: List<String>, callback: Callback) :
    BottomSheetDialog(activity) {

    interface Callback {
        fun onFilePhoto()
        fun onTakePhoto()
        fun onSelectPhoto(img: String)
    }

    companion object {
        fun show(activity: Activity, heads: ArrayList<String>?, callback: Callback) {
            // A null list shows an empty grid, and the buttons still work.
            SelectHeadDialog(activity, heads ?: emptyList(), callback).show()
        }
    }

    init {
        setContentView(R.layout.dialog_select_head)
        // The layout was set just above, so the views are expected to exist; !! throws otherwise.
        findViewById<RecyclerView>(R.id.recyclerView)!!.apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                        val size = getDimen(R.dimen.dp48)
                        layoutParams = RecyclerView.LayoutParams(size, size)
                    }) {}

                override fun getItemCount() = heads.size

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    (holder.itemView as ImageView).loadRound(heads[position], R.mipmap.default_head)
                    // The listener reads heads at the bound position and is set again each time a
                    // cell is rebound.
                    holder.itemView.setOnClickListener {
                        dismiss()
                        callback.onSelectPhoto(heads[position])
                    }
                }
            }
        }
        findViewById<android.view.View>(R.id.filePhoto)!!.setOnClickListener {
            dismiss()
            callback.onFilePhoto()
        }
        findViewById<android.view.View>(R.id.takePhoto)!!.setOnClickListener {
            dismiss()
            callback.onTakePhoto()
        }
        findViewById<android.view.View>(R.id.cancel)!!.setOnClickListener { dismiss() }
    }
}
