/*
 * Exposes the dp68 dimension as a () -> Int function object, fetched through getDimen on each
 * call.
 */
package com.velvera.live.room

import com.velvera.base.util.getDimen
import com.velvera.live.R

/**
 * Desc：token=1902196961
 */
const val DIMEN_TOKEN: Int = 1902196961

internal object DimenDp68Supplier : () -> Int {
    override fun invoke() = getDimen(R.dimen.dp68)
}
