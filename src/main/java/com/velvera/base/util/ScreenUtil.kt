/*
 * Screen width, height and dp-to-pixel conversion from display metrics; a null context falls back
 * to the running application, and dp rounds to the nearest pixel.
 */
package com.velvera.base.util

import android.content.Context

object ScreenUtil {
    @JvmStatic
    fun getScreenWidth(context: Context?): Int = (context ?: App.getApplicationContext()).resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = (context ?: App.getApplicationContext()).resources.displayMetrics.heightPixels

    @JvmStatic
    fun getPxByDp(dp: Float): Int = (dp * App.getApplicationContext().resources.displayMetrics.density + 0.5f).toInt()
}
