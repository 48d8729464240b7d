package com.velvera.live.entity

/** A basketball league table. */
class BasketballScoreRanking {
    class Row {
        var teamId: String? = null
        var win = 0
        var lose = 0
    }
}
