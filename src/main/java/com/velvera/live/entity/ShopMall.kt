package com.velvera.live.entity

/** Goods of the points mall: price in points. */
class ShopMall {
    var id: String? = null
    var name: String? = null
    var img: String? = null
    var price: Int = 0
    var stock: Int = 0
}
