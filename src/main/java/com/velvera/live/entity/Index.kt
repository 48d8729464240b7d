/*
 * Open Gson-mapped odds record for a match and a company, with lists of odds values per market.
 * Gson skips the two transient fields, which can link an opening-line record and a real-time
 * record.
 */
package com.velvera.live.entity

import com.google.gson.annotations.SerializedName

open class Index {
    companion object {
        const val INDEX_CODE = 2087974044
    }
    var id: String? = null

    @SerializedName("company_id")
    var companyId: Int? = 4

    @SerializedName("match_id")
    var matchId: String? = null
    var asia: List<String>? = null
    var eu: List<String>? = null

    var bs: List<String>? = null
    var scores // 比分文字
            : String? = null

    @SerializedName("is_initial")
    var isInitial = 0

    @Transient
    var init // 初盘数据
            : Index? = null

    @Transient
    var realTime: Index? = null

    /**
     * Ids with no entry, including null and 20, give an empty string. For example, companyId 9
     * gives "威廉希尔".
     */
    val companyName: String
        get() = when (companyId) {
            2 -> "BET365"
            3 -> "皇冠"
            4 -> "10BET"
            5 -> "立博"
            6 -> "明陞"
            7 -> "澳彩"
            8 -> "SNAI"
            9 -> "威廉希尔"
            10 -> "易胜博"
            11 -> "韦德"
            12 -> "EuroBet"
            13 -> "Inter wetten"
            14 -> "12bet"
            15 -> "利记"
            16 -> "盈禾"
            17 -> "18Bet"
            18 -> "Fun88"
            19 -> "竞彩官方"
            21 -> "188"
            22 -> "平博"
            else -> ""
        }
}
