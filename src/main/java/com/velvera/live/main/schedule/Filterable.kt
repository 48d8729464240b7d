package com.velvera.live.main.schedule

import android.view.View

/** A schedule page that can be filtered (the filter button) and reloaded. */
interface Filterable {
    fun filter(view: View) {}

    fun refresh() {}
}
