package com.velvera.live.entity

/** A team's row of a basketball league's statistics. */
class TeamStat
