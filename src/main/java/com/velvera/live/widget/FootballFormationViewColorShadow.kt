/*
 * A shared color parsed from its hex string once, on first use.
 */
package com.velvera.live.widget

import android.graphics.Color

internal val colorShadow by lazy { Color.parseColor("#8c484848") }
