package com.velvera.live.main.anchor

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.im.detail.MemberDetailActivity
import com.velvera.live.R
import com.velvera.live.Screens
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.Model
import com.velvera.live.main.anchor.star.AnchorStarActivity
import com.velvera.live.main.anchor.star.AnchorStarAdapter
import com.velvera.live.main.friends.LiveFriendsFragment
import com.velvera.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class StarAnchorTest {

    @Test
    fun starAnchorRanking_listsAnchorsAndOpensAProfile() {
        StandIn.connect()
        val activity = Robolectric.buildActivity(AnchorStarActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val ranking = StandIn.first(Model.hostRankingList())
        // The wait ends once the adapter holds the whole ranking and a row is laid out, so row 0
        // can be read.
        Screens.until { (list.adapter as AnchorStarAdapter).data?.size == ranking.size && list.childCount > 0 }
        assertEquals(ranking[0].nickname, list.getChildAt(0).findViewById<TextView>(R.id.tvName).text)
        // This button is expected to start MemberDetailActivity for the row's anchor.
        list.getChildAt(0).findViewById<View>(R.id.subscribeButton).performClick()
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(MemberDetailActivity::class.java.name, profile.component!!.className)
        // the anchor's own IM user
        assertTrue(profile.getLongExtra("uid", 0) in StandIn.backend.store.users)
    }

    @Test
    fun liveFriends_anchorStripFollowsTheAdsSetting() {
        // With ads off, the strip must be GONE once the fragment is resumed.
        Screens.ads(false)
        val f = Screens.show(LiveFriendsFragment())
        Screens.until { f.isResumed }
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.lvAnchor).visibility)
        // Turning ads on while the fragment is showing must reveal the strip, so the fragment has
        // to react to config changes rather than read the config once.
        Screens.ads(true)
        val strip = f.requireView().findViewById<RecyclerView>(R.id.lvAnchor)
        val ranking = StandIn.first(Model.hostRankingList()).map { it.nickname }
        Screens.until { strip.isShown && strip.childCount == ranking.size }
        // The strip lists the ranking's nicknames in the same order.
        assertEquals(ranking, (0 until strip.childCount).map { strip.getChildAt(it).findViewById<TextView>(R.id.tvName).text })
    }
}
