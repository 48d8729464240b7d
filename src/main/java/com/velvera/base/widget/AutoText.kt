package com.velvera.base.widget

/**
 * One line of scrolling welcome text and the VIP level of the user it names.
 */
data class AutoText(val text: String, val vipLevel: Int)
