/*
 * One calendar cell that belongs to a month and carries a mutable counter.
 */
package com.velvera.live.entity

class Day(val month: Month, val day: Int, val enable: Boolean) {
    companion object {
        const val DAY_CODE = 1106919204
    }
    /**
     * count is not set by the constructor and starts at 0.
     */
    var count = 0
}
