package com.velvera.live.event

/** Goods of the points mall were exchanged. */
class ExchangeEvent
