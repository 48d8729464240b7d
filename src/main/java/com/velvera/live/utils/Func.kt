/*
 * Helpers for tab views and numbers. newTab builds a TabLayout tab whose custom view holds two
 * labels with the same title: a plain 13sp one and a bold white 14sp one. selectTab and
 * unSelectTab show one label and hide the other. randomTo and getNumber are separate numeric
 * helpers.
 */
package com.velvera.live.utils

import android.graphics.Typeface
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.velvera.base.util.getColor
import com.velvera.base.util.inflate
import com.velvera.base.util.invisible
import com.velvera.base.util.visible
import com.velvera.live.R
import kotlin.random.Random

fun newTab(tabLayout: TabLayout, title: String?): TabLayout.Tab {
    val tabView = tabLayout.inflate(R.layout.item_normal_tab_room)
    val tvName: TextView = tabView.findViewById(R.id.tvName)
    tvName.text = title
    tvName.textSize = 13f
    tvName.setTextColor(getColor(R.color.tabDarkColor))

    val tvNameSelected: TextView = tabView.findViewById(R.id.tvNameSelected)
    tvNameSelected.text = title
    tvNameSelected.textSize = 14f
    tvNameSelected.typeface = Typeface.DEFAULT_BOLD
    tvNameSelected.setTextColor(getColor(R.color.white))
    val tab = tabLayout.newTab()
    tab.customView = tabView
    return tab
}

/**
 * Null-safe: a null tab, or one without a custom view, is left unchanged.
 */
fun TabLayout.Tab?.selectTab() {
    this?.customView?.findViewById<TextView>(R.id.tvName)?.invisible()
    this?.customView?.findViewById<TextView>(R.id.tvNameSelected)?.visible()
}

fun TabLayout.Tab?.unSelectTab() {
    this?.customView?.findViewById<TextView>(R.id.tvName)?.visible()
    this?.customView?.findViewById<TextView>(R.id.tvNameSelected)?.invisible()
}

/**
 * The range includes both ends. For example, randomTo(3, 5) draws nextInt(3), which gives 0..2,
 * and returns 3..5. If max is below min, the bound is not positive and nextInt throws.
 */
fun randomTo(min: Int, max: Int): Int {
    return Random.nextInt(max - min + 1) + min
}

fun getNumber(num: Long): String {
    return if (num < 1000) {
        num.toString()
    } else {
        // 1500 becomes "1.50k" and 999 stays "999"; String.format uses the default locale, so the
        // decimal separator can differ.
        String.format("%.2f", num / 1000.0) + "k"
    }
}
