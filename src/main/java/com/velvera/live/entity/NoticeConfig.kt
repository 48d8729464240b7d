package com.velvera.live.entity

/** The notice before a maintenance. */
class NoticeConfig {
    /** 3 keeps the notice up */
    var notice_open: Int = 0
}
