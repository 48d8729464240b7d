/*
 * Builds styled text by appending pieces to one SpannableStringBuilder, each span covering only
 * the piece just appended. The calls chain. result hands back the builder itself, so later appends
 * still change it.
 */
package com.velvera.base.util

import android.graphics.Bitmap
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes

/**
 * Builds styled text piece by piece.
 */
class SpannableBuilder private constructor() {

    private val builder = SpannableStringBuilder()

    val result: CharSequence get() = builder

    fun appendText(@DimenRes sizeRes: Int, @ColorRes colorRes: Int, text: String): SpannableBuilder {
        val start = builder.length
        builder.append(text)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text appended after it; the
        // size is in pixels, from the dimension.
        builder.setSpan(AbsoluteSizeSpan(getDimen(sizeRes)), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(getColor(colorRes)), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun appendText(text: String?): SpannableBuilder {
        builder.append(text ?: "")
        return this
    }

    /** The bitmap, shown in place of text. */
    fun appendBitmap(text: String, bitmap: Bitmap): SpannableBuilder {
        val start = builder.length
        // The text only carries the image span and is drawn as the bitmap instead; an empty text
        // leaves no range for the span.
        builder.append(text)
        builder.setSpan(ImageSpan(App.getApplicationContext(), bitmap), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    companion object {
        @JvmStatic
        fun newInstance() = SpannableBuilder()
    }
}
