package com.velvera.live.entity

/** Goods of the points mall. */
class ShopMall
