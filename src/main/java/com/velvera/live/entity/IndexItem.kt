/*
 * An odds row where the real-time and initial values arrive as comma-separated strings and are
 * split into lists when read.
 */
package com.velvera.live.entity

class IndexItem {

    companion object {
        const val INDEX_ITEM_CODE = 704660087
    }

    var company_id: Int? = null
    var company_name: String? = null

    var realtime: String? = null
    /**
     * The private setter blocks Kotlin writes, but Gson still fills the field by reflection.
     */
    var initial: String? = null
        private set

    /**
     * A new list is built on every read. For example, "1.9,2.5,0.5" becomes three strings, and a
     * null string gives null.
     */
    val realTime: List<String>?
        get() = realtime?.split(",")

    val initialList: List<String>?
        get() = initial?.split(",")

    val companyName: String
        get() {
            // A non-empty company_name from the server wins over the id table below. The table is
            // used only when the name is null or empty.
            if (!company_name.isNullOrEmpty()) return company_name!!
            return when (company_id) {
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
}
