package com.velvera.live.main.home

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvera.live.R
import com.velvera.live.Screens
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.Model
import com.velvera.live.api.Model.unwrap
import com.velvera.live.entity.User
import com.velvera.live.main.home.ballcircle.BallCircleDetail
import com.velvera.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BallCircleTest {
    /**
     * A getter, so each read sees the store's current list.
     */
    private val posts get() = StandIn.backend.store.balls
    /**
     * Stored numbers come back as some Number type, so they are converted through Number.
     */
    private fun Map<String, Any>.int(key: String) = (get(key) as Number).toInt()

    @Before
    fun setUp() {
        StandIn.connect()
        GlobalViewModel.serverConfig.value = StandIn.first(Model.api.serverConfig().unwrap())
    }

    @Test
    fun ballCirclePost_detailComments_like_commentLike_send_behindLogin() {
        // Logged out, so the first like click must not count; the final total of likes + 1 proves
        // it.
        User.loginInfo = null
        val post = posts[0]
        val likes = post.int("likes")
        val intent = Intent(RuntimeEnvironment.getApplication(), BallCircleDetail::class.java).putExtra("id", post.int("id"))
        val activity = Robolectric.buildActivity(BallCircleDetail::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val tvZan = activity.findViewById<TextView>(R.id.tvZan)
        // The list holds one row ahead of the comments, so comment data[0] is bound at position 1.
        Screens.until { tvZan.text == "$likes" && activity.adapter.adapter.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        activity.findViewById<View>(R.id.imgZan).performClick()
        Screens.login()
        activity.findViewById<View>(R.id.imgZan).performClick()
        Screens.until { tvZan.text == "${likes + 1}" }
        // The like reaches the stored post as well as the label.
        assertEquals(likes + 1, post.int("likes"))

        val comment = activity.adapter.adapter.data!![0]
        val zan = comment.zan
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.imgZan).performClick()
        // The comment's zan rises at once on click, while the stored count is awaited below, so
        // the screen does not wait for the server.
        assertEquals(zan + 1, comment.zan)
        @Suppress("UNCHECKED_CAST")
        val stored = (post["comments"] as List<Map<String, Any>>).first { it.int("comment_id") == comment.comment_id }
        Screens.until { stored.int("zan") == zan + 1 }

        val input = activity.findViewById<EditText>(R.id.etDiscussion)
        input.setText("What a goal")
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // A sent comment appears at the top of the list, and the input is then cleared.
        Screens.until { activity.adapter.adapter.data!![0].content == "What a goal" }
        assertEquals("", input.text.toString())
    }

    @Test
    fun likeOnAPostThatIsGone_isIgnored() {
        Screens.login()
        // One past the largest stored id, so no post matches, and the toast marks the failed load.
        val intent = Intent(RuntimeEnvironment.getApplication(), BallCircleDetail::class.java).putExtra("id", posts.maxOf { it.int("id") } + 1)
        val activity = Robolectric.buildActivity(BallCircleDetail::class.java, intent).setup().get()
        Screens.until { ShadowToast.getLatestToast() != null }
        activity.findViewById<View>(R.id.imgZan).performClick()
        assertFalse(activity.isFinishing)
    }
}
