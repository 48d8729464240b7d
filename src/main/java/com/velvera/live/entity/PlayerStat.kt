package com.velvera.live.entity

/** A player's row of a basketball league's statistics. */
class PlayerStat
