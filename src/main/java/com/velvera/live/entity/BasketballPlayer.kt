package com.velvera.live.entity

/** A basketball player's line in a match; every stat arrives as text. */
class BasketballPlayer {
    var number: String? = null
    var name: String? = null
    /** "0" for a starter */
    var start: String? = null
    var duration: String? = null
    var goal: String? = null
    var backboard: String? = null
    var assist: String? = null
    var shot: String? = null
    var threePointer: String? = null
    var freeShot: String? = null
    var snatch: String? = null
    var frontPlate: String? = null
    var backPlate: String? = null
    var blockShots: String? = null
    var miss: String? = null
    var foul: String? = null
    var jiajian: String? = null
}
