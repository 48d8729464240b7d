/*
 * Plain data holder for one team's details, filled from JSON by Gson. Fields marked with
 * SerializedName read snake_case keys, while id, logo, national and website carry no annotation,
 * so Gson matches them by their Kotlin names. A key missing from the JSON leaves the field at its
 * initializer: null for the nullable strings, 0 for the counts and ids, and 0L for updatedAt.
 * There are no methods, so callers read and write the fields directly.
 */
package com.velvera.live.entity

import com.google.gson.annotations.SerializedName

/** 球队详情页*/
class TeamInfo {
    /**
     * Holds only the flag constant, which is reachable as TeamInfo.TEAM_INFO_FLAG without an
     * instance.
     */
    companion object{
        const val TEAM_INFO_FLAG = 937465912
    }
    /** 联赛ID */
    @SerializedName("competition_id")
    var competitionId: String? = null
    /**
     * 国家id
     */
    @SerializedName("country_id")
    var countryId: String? = null
    /** 国家Logo链接 */
    @SerializedName("country_logo")
    var countryLogo: String? = null
    /** 外援球员数量 */
    @SerializedName("foreign_players")
    var foreignPlayers = 0
    /** 建立时间 */
    @SerializedName("foundation_time")
    var foundationTime = 0
    /** 球队id */
    var id: String? = null
    /** 球队Logo链接 */
    var logo: String? = null
    /** 主教练 */
    @SerializedName("manager_id")
    var managerId = 0
    /** 球队总价值 */
    @SerializedName("market_value")
    var marketValue = 0
    /**
     * 球队总价值货币
     */
    @SerializedName("market_value_currency")
    var marketValueCurrency: String? = null
    /** 英文名 */
    @SerializedName("name_en")
    var nameEn: String? = null
    /** 简体名 */
    @SerializedName("name_zh")
    var nameZh: String? = null
    /** 繁体名 */
    @SerializedName("name_zht")
    var nameZht: String? = null
    /** 国家队 */
    var national = 0
    /** 国家队球员数量 */
    @SerializedName("national_players")
    var nationalPlayers = 0
    /** 英文简称 */
    @SerializedName("short_name_en")
    var shortNameEn: String? = null
    /** 简体简称 */
    @SerializedName("short_name_zh")
    var shortNameZh: String? = null
    /** 繁体简称 */
    @SerializedName("short_name_zht")
    var shortNameZht: String? = null
    /** 球员总数 */
    @SerializedName("total_players")
    var totalPlayers = 0
    /** 更新时间 */
    @SerializedName("updated_at")
    var updatedAt :Long= 0
    /** 体育馆 */
    @SerializedName("venue_id")
    var venueId = 0
    /** 官方网站 */
    var website: String? = null
}
