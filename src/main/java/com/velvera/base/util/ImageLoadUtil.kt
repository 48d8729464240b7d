/*
 * Glide loading calls for image views. Plain and rounded loads go through the extensions in Ext,
 * and a blurred load uses a private transformation.
 */
package com.velvera.base.util

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

object ImageLoadUtil {

    /** Animated images (gif) play. */
    fun load(iv: ImageView, url: String?) = iv.load(url)

    /** Blurred, as a backdrop. */
    fun loadTransform(iv: ImageView, url: String?) {
        Glide.with(iv).load(url).transform(Blur()).into(iv)
    }

    fun loadRoundImage(iv: ImageView, url: String?, radius: Int) = iv.loadRound(url, 0, radius)

    /** Blurs by shrinking the picture eight times and stretching it back with filtering. */
    private class Blur : BitmapTransformation() {
        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            // Dividing by 8 and keeping at least 1 pixel keeps the small copy valid for outputs
            // under 8 pixels; for example 400x200 shrinks to 50x25 and is stretched back, filtered
            // both ways.
            val small = Bitmap.createScaledBitmap(toTransform, (outWidth / 8).coerceAtLeast(1), (outHeight / 8).coerceAtLeast(1), true)
            return Bitmap.createScaledBitmap(small, outWidth, outHeight, true)
        }

        // Glide caches transformed images under this key, so every Blur shares one identity;
        // equals and hashCode must agree with it.
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update(ID)
        }

        override fun equals(other: Any?) = other is Blur

        override fun hashCode() = ID.contentHashCode()

        companion object {
            private val ID = "com.velvera.base.util.ImageLoadUtil.Blur".toByteArray()
        }
    }
}
