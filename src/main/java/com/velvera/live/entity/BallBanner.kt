package com.velvera.live.entity

/** A banner of the ball circle: its image and the post it opens. */
class BallBanner {
    var bid: Int = 0
    var cover: String? = null
}
