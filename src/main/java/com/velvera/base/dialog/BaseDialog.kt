package com.velvera.base.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.velvera.base.R
import com.velvera.base.util.getDimen

/**
 * Shows getLayout as a dialog at getGravity, as wide as the screen less getMargin on each side, on
 * a transparent window.
 */
abstract class BaseDialog : DialogFragment() {

    abstract fun getLayout(): Int

    open fun getGravity(): Int = Gravity.CENTER

    /** Horizontal margin in px. */
    open fun getMargin(): Int = getDimen(R.dimen.dp16)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayout(), container, false)

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(getGravity())
            setLayout(resources.displayMetrics.widthPixels - 2 * getMargin(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
