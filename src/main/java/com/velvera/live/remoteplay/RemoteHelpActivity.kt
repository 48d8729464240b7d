/*
 * Shows a help panel as a bottom sheet dialog fragment. The static start call attaches a new
 * instance to the given activity's support fragment manager, getTheme supplies its style, and the
 * close image in the inflated layout dismisses it.
 */
package com.velvera.live.remoteplay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.solrenor.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class RemoteHelpActivity : BottomSheetDialogFragment() {
    companion object {

        const val HELP_SHEET_KEY = 1701226508

        fun start(context: AppCompatActivity) {
            RemoteHelpActivity().show(context.supportFragmentManager,"RemoteHelpActivity")
        }
    }

    override fun getTheme(): Int = R.style.LoginBottomSheetTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The layout is inflated with attachToRoot false because the fragment attaches its own
        // view; the close listener is wired before the view is returned.
        return inflater.inflate(com.velvera.live.R.layout.activity_remote_help, container, false).also {
            it.findViewById<ImageView>(com.velvera.live.R.id.imgClose).setOnClickListener { dismiss() }
        }
    }
}
