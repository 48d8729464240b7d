/*
 * Carries the index of the main-page tab that should become selected.
 */
package com.solrenor.lib.event

/**
 * description：切换主页tab
 */

class MainTabEvent(tabIndex: Int) {
    var index = tabIndex
}
