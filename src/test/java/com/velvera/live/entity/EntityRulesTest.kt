package com.velvera.live.entity

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EntityRulesTest {

    private fun live(type: Int, status: Int, push: Int) =
        Live().apply { liveType = type; liveStatus = status; pushStatus = push }

    @Test
    fun anchorIsLiveOnlyWithBothFlags_robotAndCustomByPushAlone_playbackNever() {
        assertTrue(live(Live.TYPE_ANCHOR, Live.STATUS_LIVE, Live.STATUS_LIVE).living())
        assertFalse(live(Live.TYPE_ANCHOR, Live.STATUS_LIVE, 0).living())
        assertFalse(live(Live.TYPE_ANCHOR, Live.STATUS_REST, Live.STATUS_LIVE).living())
        assertTrue(live(Live.TYPE_ROBOT, 0, Live.STATUS_LIVE).living())
        assertTrue(live(Live.TYPE_CUSTOM, 0, Live.STATUS_LIVE).living())
        assertFalse(live(Live.TYPE_CUSTOM, Live.STATUS_LIVE, 0).living())
        assertFalse(live(Live.TYPE_PLAYBACK, Live.STATUS_LIVE, Live.STATUS_LIVE).living())
    }

    @Test
    fun liveReadsServerNamesAndSkipsTransientFlag() {
        val json = """{"user_id":7,"room_id":12,"room_title":"Derby","live_status":1,"push_status":1,
            "live_type":1,"nickName":"A","nickname":"b","live_url_list":["u1","u2"],"recommend":true}"""
        val live = Gson().fromJson(json, Live::class.java)
        assertEquals(7L, live.userId)
        assertEquals(12, live.roomId)
        assertEquals("Derby", live.title)
        assertEquals("A", live.nickName)
        assertEquals("b", live.nickname)
        assertEquals(listOf("u1", "u2"), live.live_url_list)
        assertFalse(live.recommend)
        assertTrue(live.living())
        assertFalse(Gson().toJson(live).contains("recommend"))
    }

    @Test
    fun oddsCompanyNames_serverNameWinsAndUnknownIdsAreBlank() {
        assertEquals("10BET", Index().companyName)
        assertEquals("BET365", Index().apply { companyId = 2 }.companyName)
        assertEquals("", Index().apply { companyId = 20 }.companyName)
        assertEquals("", Index().apply { companyId = null }.companyName)
        val item = Gson().fromJson("""{"company_id":9,"realtime":"1.9,0.5,2.0"}""", IndexItem::class.java)
        assertEquals("威廉希尔", item.companyName)
        assertEquals(listOf("1.9", "0.5", "2.0"), item.realTime)
        assertEquals(null, item.initial_2)
        item.company_name = "Own"
        assertEquals("Own", item.companyName)
    }
}
