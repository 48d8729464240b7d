/*
 * Shows one ball-circle post and its comment list, keyed by the "id" extra that start() puts in
 * the intent. onCreate connects the list adapter, the click handlers and the send key, observes
 * the post-detail LiveData and then requests the detail. onResume fetches the comment page. A post
 * like is sent first and applied by its subscriber, while a comment like changes the item's count
 * and flag locally before it is sent. The comment bar and the adapter's discussion section show
 * only when the cached server config has ball_news_comment equal to 1.
 */
package com.velvera.live.main.home.ballcircle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.activity.BaseTitleBarActivity
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.BallCircle
import com.velvera.live.entity.BallCircleDiscuss
import com.velvera.live.main.home.BallCircleViewModel

class BallCircleDetail : BaseTitleBarActivity<BallCircleViewModel>() {

    internal val adapter by lazy { BallCircleDetailAdapter() }
    /**
     * Falls back to 0 when the extra is absent; start() always supplies it.
     */
    private val id by lazy { intent.getIntExtra("id", 0) }
    /**
     * Starts at 1, and the load-more listener raises it before each request for the next page.
     */
    internal var pageNum = 1
    internal var pageLimit = 20

    internal val discussList = mutableListOf<BallCircleDiscuss>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ballcircle_detail)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        viewModel.getBallCircleDetail().observe(this, Observer(::onCircleLoaded))
        adapter.adapter.setOnItemClickListener(::onItemClick)
        adapter.adapter.setOnItemChildClickListener { view, position -> onItemChildClick(view, position) }
        findViewById<EditText>(R.id.etDiscussion).setOnEditorActionListener { _, actionId, _ ->
            run {
                // Only the send action with non-empty text posts a comment. Returning true
                // consumes every editor action, including the ones that are ignored.
                if (actionId == EditorInfo.IME_ACTION_SEND && findViewById<EditText>(R.id.etDiscussion).length() > 0) {
                    ballNewsComment(findViewById<EditText>(R.id.etDiscussion).text.toString())
                }
                return@setOnEditorActionListener true
            }
        }
        // The page number is raised before the fetch, so the request asks for the following page
        // rather than the current one.
        adapter.setLoadMoreListener { ++pageNum; getCommentList() }

        viewModel.ballNewsDetail(id)

        findViewById<ImageView>(R.id.imgZan).setOnClickListener { onZanClick(it) }

        // When the server config has not loaded yet, its value is null, so the comment bar keeps
        // its layout visibility and showDiscuss keeps its default.
        GlobalViewModel.getServerConfig().value?.let {
            if (it.ball_news_comment == 1) {
                findViewById<LinearLayout>(R.id.commentLayout).visible()
                adapter.showDiscuss = true
            } else {
                findViewById<LinearLayout>(R.id.commentLayout).gone()
                adapter.showDiscuss = false
            }
        }
    }

    private fun onCircleLoaded(circle: BallCircle?) {
        // A null detail is ignored. ballNewsZan() does nothing until a non-null detail has set
        // adapter.ballCircle here.
        if (circle == null) return
        adapter.ballCircle = circle
        findViewById<TextView>(R.id.tvZan).text = "${circle.likes}"
        refresh(circle.is_zan)
    }

    private fun onItemClick(view: View, position: Int) {
        // The item under the tap opens its own discussion screen for this post's id.
        adapter.adapter.data?.get(position)?.let {
            BallCircleDiscussList.start(view.context, id, it)
        }
    }

    private fun onItemChildClick(view: View, position: Int) {
        when (view.id) {
            R.id.imgZan -> {
                // Only the like icon inside an item reacts; other child views fall through the
                // when.
                adapter.adapter.data?.get(position)?.let { ballNewsZan(it, position) }
            }
        }
    }

    companion object {

        fun start(context: Context, id: Int) {
            val intent = Intent(context, BallCircleDetail::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    private fun onZanClick(view: View) {
        if (!GlobalViewModel.checkLogin()) return
        ballNewsZan()
    }

    internal fun refresh(is_zan: Int) {
        if (is_zan == 1) {
            findViewById<ImageView>(R.id.imgZan).setImageResource(R.mipmap.dianzan2)
        } else {
            findViewById<ImageView>(R.id.imgZan).setImageResource(R.mipmap.dianzan1)
        }
    }

    /**
     * 资讯点赞
     */
    private fun ballNewsZan() {
        // Ignored until onCircleLoaded has set ballCircle.
        val ballCircle = adapter.ballCircle ?: return
        // Sends the opposite of the current state: is_zan 1 becomes 0 (unlike), and anything else
        // becomes 1.
        val is_zan = if (ballCircle.is_zan == 1) {
            0
        } else {
            1
        }
        // Uses type argument 1 for the post itself, where the comment like below uses 2 with the
        // comment_id.
        viewModel.ballNewsZan(id, 1, is_zan)
                .subscribe(BallCircleDetailZanSubscriber(this, is_zan, viewModel))
    }

    /**
     * 评论
     */
    private fun ballNewsComment(comment: String) {
        if (!GlobalViewModel.checkLogin()) return
        viewModel.ballNewsComment(id, 0, comment)
                .subscribe(BallCircleDetailCommentSubscriber(this, viewModel))
    }

    /**
     * 评论点赞
     */
    private fun ballNewsZan(discuss: BallCircleDiscuss, position: Int) {
        if (!GlobalViewModel.checkLogin()) return
        // Updates the item before the request is sent. For example, zan 5 with is_zan 0 becomes
        // zan 6 with is_zan 1.
        if (discuss.is_zan == 0) {
            discuss.apply {
                zan++
                is_zan = 1
            }
        } else {
            discuss.apply {
                zan--
                is_zan = 0
            }
        }
        adapter.adapter.updateDiscuss(discuss, position)
        viewModel.ballNewsZan(discuss.comment_id, 2, discuss.is_zan)
                .subscribe(BallCircleDetailLikeSubscriber(viewModel))
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume with the current pageNum, which is not reset to 1 here.
        getCommentList()
    }

    /**
     * 评论列表
     */
    internal fun getCommentList() {
        viewModel.ballNewsCommentList(id, 0, pageNum, pageLimit)
                .subscribe(BallCircleDetailCommentListSubscriber(this, viewModel))
    }
}
