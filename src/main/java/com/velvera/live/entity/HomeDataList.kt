/*
 * A wrapper holding a mutable list of HomeData, which starts empty.
 */
package com.velvera.live.entity

class HomeDataList {
    var list: ArrayList<HomeData> = ArrayList()
}
