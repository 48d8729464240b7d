package com.velvera.live.entity

/** One exchange of points for goods. */
class ExchangeDetail
