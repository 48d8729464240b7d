package com.velvera.live.entity

/** A banner of the ball circle. */
class BallBanner
