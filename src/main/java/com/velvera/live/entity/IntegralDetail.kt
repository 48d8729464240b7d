package com.velvera.live.entity

/** One entry of the points history. */
class IntegralDetail
