package com.velvera.live.entity

import com.google.gson.annotations.SerializedName
import com.velvera.base.util.Config

/**
 * Gson fills this from the server config JSON. Keys missing from the JSON keep the initial values
 * below: chat_ad_interval stays 8, is_show_up68_copy_share and is_lb stay 1, and the other numbers
 * stay 0. A key sent as JSON null still writes null into these non-null Kotlin fields.
 */
class ServerConfig {
    /**广告开关 1=开 其他=关*/
    @SerializedName("ad_status")
    var ad_status = 0
    /** 全员聊天 0=关 1=开 */
    @SerializedName("all_chat")
    var all_chat = 0
    /** 视频社区评论id */
    @SerializedName("ball_news_comment")
    var ball_news_comment = 0
    /** 聊天时间间隔 大于0 才做判断 */
    @SerializedName("chat_interval_time")
    var chat_interval_time = 0
    /** 1=替换 0=50/50 */
    @SerializedName("tap_show")
    var customTab = 0
    /** 播放时长达到该值后开始显示广告 0=视频播放就显示广告 */
    @SerializedName("delay_show_ads")
    var delayShowAds = 0
    /** 隐藏所在有直播 0=显示 1=隐藏 2=每次重启后重置按钮 */
    @SerializedName("hide_live")
    var hideLive = 0
    /** app图标序号 */
    @SerializedName("appicon")
    var iconIndex = 0
    /** 首页是否显示加好友 0=关 1=开 */
    @SerializedName("is_has_add_friend")
    var isHasAddFriend = 0
    /** 首页是否显示分析 0=关 1=开 */
    @SerializedName("is_has_analysis")
    var isHasAnalysis = 0
    /** 开启聊天室 0=关闭 1=开启 */
    @SerializedName("is_has_chat")
    var isHasChat = 0
    /** 首页是否显示综合 0=关 1=开 */
    @SerializedName("is_has_communication")
    var isHasCommunication = 0
    /** 首页是否显示历史 0=关 1=开 */
    @SerializedName("is_has_history")
    var isHasHistory = 0
    /** 首页是否显示情 0=关 1=开 */
    @SerializedName("is_has_intelligence")
    var isHasIntelligence = 0
    /** 开启私聊 0=关闭 1=开启 */
    @SerializedName("is_has_private")
    var isHasPrivate = 0
    /** 是否维护0:否 1:是 */
    @SerializedName("is_maintain")
    var isMaintain = 0
    /** 0=不显示 1=显示 */
    @SerializedName("is_show_night")
    var is_show_night = 0
    /** 游客禁止聊天 0=关闭 1=开启 */
    @SerializedName("is_tourists_chat")
    var is_tourists_chat = 0
    /** 欧冠 1=开启 */
    @SerializedName("live_jump_time")
    var live_jump_time = 0
    /** 私聊消息超时时间 */
    @SerializedName("private_message_over")
    var messageOverTime = 0
    /** 开屏广告播放时长 */
    @SerializedName("openad_time")
    var openad_time = 0
    /** 游客登录 1=开放 */
    @SerializedName("openguest")
    var openguest = 0
    /** 续费弹框用 */
    @SerializedName("service_uid")
    var service_uid = 0
    /** 彩票商店 1=开放 */
    @SerializedName("shop_open_status")
    var shop_open_status = 0
    /** 启动页 */
    @SerializedName("start_up_img")
    var start_up_img = ""
    /** 启动页链接 */
    @SerializedName("start_up_url")
    var start_up_url = ""
    /** 主站标题 */
    @SerializedName("top_title")
    var top_title = ""
    @SerializedName("chatroom_content")
    var chatroom_content = ""
    /*
app68 域名
 */
    @SerializedName("app_68")
    var app_68 = ""
    /** 跑马灯内容 */
    @SerializedName("pmd_content")
    var pmd_content = ""
    /** 跑马灯跳转链接 */
    @SerializedName("pmd_url")
    var pmd_url = ""
    /** 浮动banner */
    @SerializedName("ad_img")
    var ad_img = ""
    /** 浮动banner */
    @SerializedName("ad_url")
    var ad_url = ""
    /** 复制哪个域名 1=正式 2=备用 3=当前 */
    @SerializedName("host_id_copy")
    var host_id_copy = ""
    /** 比赛brannar */
    @SerializedName("match_ad_img")
    var match_ad_img = ""
    /** 比赛广告跳转链接 */
    @SerializedName("match_ad_url")
    var match_ad_url = ""
    /*首页小红包图标*/
    @SerializedName("home_red_img")
    var home_red_img = ""
    /*首页首页小红包链接*/
    @SerializedName("home_red_url")
    var home_red_url = ""
    /*聊天室红包金额*/
    @SerializedName("chat_hb_price")
    var chat_hb_price = ""
    /*聊天室红包欢迎语*/
    @SerializedName("red_envelope_weclome")
    var red_envelope_weclome = ""
    /*聊天室红包领取时长*/
    @SerializedName("chat_hb_time")
    var chat_hb_time = ""
    /*夜间攻击背景图*/
    @SerializedName("night_url")
    var night_url = ""
    /** 日志上报 */
    @SerializedName("log_api_url")
    var log_api_url = ""
    /** 聊天室广告间隔 8=每8人间隔刷一条 0=关闭 */
    @SerializedName("chat_ad_interval")
    var chat_ad_interval = 8
    /** 开屏广告 */
    @SerializedName("openad_img")
    var openad_img = ""
    /** 开屏广告链接 */
    @SerializedName("openad_url")
    var openad_url = ""
    /** 直播页面加载图 */
    @SerializedName("live_load_img")
    var live_load_img = ""
    /** 分享链接弹窗是否显示 0=否 1=是 */
    @SerializedName("is_show_up68_copy_share")
    var is_show_up68_copy_share = 1
    /** 1= 使用旧版线路 */
    @SerializedName("is_lb")
    var is_lb = 1
    /** 直播跳转链接 */
    @SerializedName("live_jump_url")
    var live_jump_url = ""
    /** 直播跳转201直播通道弹窗提示文案*/
    @SerializedName("live_jump_info")
    var live_jump_info = ""
    /** 新旧线路是否可以自由切换 0=否 1=是*/
    @SerializedName("live_jump_new_channel")
    var live_jump_new_channel = ""
    /** 直播跳转200直播通道弹窗提示文案 */
    @SerializedName("live_jump_bao")
    var live_jump_bao = ""

    @SerializedName("forever_url")
    var foreverUrl = arrayListOf<String>()
    /** 图标 */
    @SerializedName("home_lefttop_white_gif")
    var homeLogo =""
    @SerializedName("home_lefttop_black_gif")
    var homeLogoB = ""

    /**
     * Ads show once the stored PLAY_TIME reaches delayShowAds. With no stored PLAY_TIME and
     * delayShowAds 0, 0 >= 0, so ads show at once. With PLAY_TIME 30 and delayShowAds 60 they do
     * not.
     */
    fun showAds(): Boolean {
        return Config.getInt("PLAY_TIME",0) >= this.delayShowAds
    }

    /**
     * Live is hidden only when hideLive is 1 and OPEN_LIVE is not 1.
     */
    fun hideAllLive(): Boolean {
        val openLive = Config.getInt("OPEN_LIVE",0)
        // Mode 2 never hides, but it stores OPEN_LIVE=1. A later mode 1 then keeps live shown
        // until something else resets OPEN_LIVE.
        if (hideLive == 2) {
           Config.putInt("OPEN_LIVE",1)
        }
        return hideLive == 1 && openLive != 1
    }
}
