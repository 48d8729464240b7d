/*
 * Pins the plain rules of the entity classes without Android: when a Live or a Match counts as
 * live, how Gson maps server field names onto them, how odds company names resolve, and how IM
 * friends sort. Each case builds an entity directly or from a JSON literal and checks its derived
 * getters. A renamed serialized name or a changed status code therefore shows up here.
 */
package com.velvera.live.entity

import com.google.gson.Gson
import com.solrenor.lib.entity.User as IMUser
import com.solrenor.lib.event.FriendListEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EntityRulesTest {

    /**
     * Sets only the three fields that living() depends on in these cases.
     */
    private fun live(type: Int, status: Int, push: Int) =
        Live().apply { liveType = type; liveStatus = status; pushStatus = push }

    @Test
    fun anchorIsLiveOnlyWithBothFlags_robotAndCustomByPushAlone_playbackNever() {
        // Anchors need both liveStatus and pushStatus at STATUS_LIVE. Robots and custom rooms need
        // only pushStatus. Playback is never live, even with both set.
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
        // nickName and nickname are distinct keys that fill distinct fields, and recommend is sent
        // as true.
        val json = """{"user_id":7,"room_id":12,"room_title":"Derby","live_status":1,"push_status":1,
            "live_type":1,"nickName":"A","nickname":"b","live_url_list":["u1","u2"],"recommend":true}"""
        val live = Gson().fromJson(json, Live::class.java)
        assertEquals(7L, live.userId)
        assertEquals(12, live.roomId)
        assertEquals("Derby", live.title)
        assertEquals("A", live.nickName)
        assertEquals("b", live.nickname)
        assertEquals(listOf("u1", "u2"), live.live_url_list)
        // recommend stays false even though the JSON says true, so Gson skips this field when
        // reading. The toJson check below shows it is also skipped when writing.
        assertFalse(live.recommend)
        assertTrue(live.living())
        assertFalse(Gson().toJson(live).contains("recommend"))
    }

    @Test
    fun oddsCompanyNames_serverNameWinsAndUnknownIdsAreBlank() {
        // With no id set, the name comes from a default id that has a name. Id 2 also has one,
        // while id 20 and a null id give an empty string instead of failing.
        assertEquals("10BET", Index().companyName)
        assertEquals("BET365", Index().apply { companyId = 2 }.companyName)
        assertEquals("", Index().apply { companyId = 20 }.companyName)
        assertEquals("", Index().apply { companyId = null }.companyName)
        // realtime arrives as one comma-separated string and is split into a list. With no initial
        // field, initialList stays null.
        val item = Gson().fromJson("""{"company_id":9,"realtime":"1.9,0.5,2.0"}""", IndexItem::class.java)
        assertEquals("威廉希尔", item.companyName)
        assertEquals(listOf("1.9", "0.5", "2.0"), item.realTime)
        assertEquals(null, item.initialList)
        // A company_name from the server takes precedence over the lookup by id.
        item.company_name = "Own"
        assertEquals("Own", item.companyName)
    }

    /**
     * type selects the sport, and statusCode is read against that sport's own codes.
     */
    private fun match(type: Int, status: Int) = Match().apply { this.type = type; statusCode = status }

    @Test
    fun matchStatusFollowsTheCodesOfItsSport() {
        // In sport 1, code 1 is not started and shows no score, code 3 is live with a score, and
        // code 8 is finished.
        with(match(1, 1)) { assertTrue(notStarted()); assertFalse(showScore()); assertEquals("未开赛", getStatus()) }
        with(match(1, 3)) { assertTrue(living()); assertTrue(showScore()); assertEquals("中场", getStatus()) }
        with(match(1, 8)) { assertTrue(finished()); assertFalse(notFinished()); assertTrue(showScore()) }
        // The same numbers mean other states in sport 2: code 9 is a live state here and code 10
        // is finished.
        with(match(2, 9)) { assertTrue(living()); assertEquals("加时", getStatus()) }
        assertTrue(match(2, 10).finished())
        // Code 12 in sport 1 falls into none of the three states, yet it still counts as not
        // finished.
        with(match(1, 12)) { assertFalse(living() || finished() || notStarted()); assertTrue(notFinished()) }
    }

    @Test
    fun serverNamesReachTheFieldsTheCodeReads() {
        val gson = Gson()
        // The server key status must reach statusCode. The toJson round trip below checks that it
        // is written back under a name it can be read from again.
        val match = gson.fromJson("""{"id":"9","type":1,"status":2,"homeScore":"1","matchTime":60,
            "live_url_list":["a"],"host":[{"room_id":5}]}""", Match::class.java)
        assertTrue(match.living())
        assertEquals(5, match.host!![0].roomId)
        assertEquals(2, gson.fromJson(gson.toJson(match), Match::class.java).statusCode)
        // is_copy and walletStatus are reached through getters of those names.
        assertEquals(1, gson.fromJson("""{"is_copy":1,"url":"u"}""", RoomAdText::class.java).is_copy())
        assertEquals(1, gson.fromJson("""{"walletStatus":1}""", ShareConfig::class.java).getWalletStatus())
        val detail = gson.fromJson("""{"stats":[{"type":25,"home":60,"away":40}]}""", MatchDetail::class.java)
        // statMap keys the stats by their type, so a type that was never sent, such as 2, gives
        // null.
        assertEquals(40, detail.statMap[25]?.away)
        assertEquals(null, detail.statMap[2])
        // Equal with count 2 against a parsed count of 5, so League equality does not depend on
        // count.
        assertEquals(League("3").apply { count = 2 }, gson.fromJson("""{"id":"3","count":5}""", League::class.java))
    }

    @Test
    fun friendsSortByFirstLetterWithOthersLast() {
        val users = listOf("bob", "张三", "Al", "amy").map { IMUser().apply { nickName = it } }
        // Latin names group by first letter whatever their case. A name with no Latin first letter
        // goes last, under "#".
        val sorted = FriendListEvent.sortUsers(users)
        assertEquals(listOf("Al", "amy", "bob", "张三"), sorted.map { it.nickName })
        assertEquals("#", sorted[3].firstLetter)
    }
}
