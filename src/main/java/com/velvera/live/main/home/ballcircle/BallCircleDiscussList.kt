/*
 * Shows one comment and its replies, reusing the post detail layout and adapter without a header.
 * ballCircle stays null, so only rows appear: the comment first, then its replies. Replies load in
 * pages of PAGE_LIMIT, and pageNum and replies move together. Load-more raises pageNum and
 * appends; the first load and every sent reply reset pageNum to 1, which clears replies. The
 * comment arrives in the intent as JSON, and its comment_id is the parent both for listing replies
 * and for new ones.
 */
package com.velvera.live.main.home.ballcircle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.velvera.base.activity.BaseTitleBarActivity
import com.velvera.base.net.RequestListener
import com.velvera.base.util.gone
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.BallCircleDiscuss
import com.velvera.live.main.home.BallCircleViewModel

/**
 * A comment thread: the comment first, then its replies; the input replies to the comment.
 */
class BallCircleDiscussList : BaseTitleBarActivity<BallCircleViewModel>() {

    private val adapter by lazy { BallCircleDetailAdapter() }
    /**
     * The post id; 0 if the extra is missing.
     */
    private val circleId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Parsed once, on first use; start puts this extra.
     */
    private val discuss by lazy { Gson().fromJson(intent.getStringExtra("discuss"), BallCircleDiscuss::class.java) }
    private val replies = mutableListOf<BallCircleDiscuss>()
    private var pageNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ballcircle_detail)
        title = discuss.nickname
        // Hides the post's like controls, since this screen has no post to like.
        gone(findViewById(R.id.imgZan), findViewById(R.id.tvZan))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // pageNum is raised before the request, so the second page asks for 2.
        adapter.setLoadMoreListener { ++pageNum; load() }
        val input = findViewById<EditText>(R.id.etDiscussion)
        // Sending needs the send action, a non-empty input and a logged-in user. The listener
        // returns true in every case, so the editor action is always consumed.
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND && input.length() > 0 && GlobalViewModel.checkLogin()) {
                viewModel.ballNewsComment(circleId, discuss.comment_id, input.text.toString())
                    .subscribe(object : RequestListener<BallCircleDiscuss>(viewModel) {
                        override fun onSuccess(result: BallCircleDiscuss?) {
                            input.setText("")
                            // Back to the first page, so a full reload that replaces the list
                            // shows the new reply.
                            pageNum = 1
                            load()
                        }

                        override fun onFail(e: Throwable?) {
                        }
                    })
            }
            true
        }
        load()
    }

    private fun load() {
        viewModel.ballNewsCommentList(circleId, discuss.comment_id, pageNum, PAGE_LIMIT)
            .subscribe(object : RequestListener<List<BallCircleDiscuss>>(viewModel) {
                override fun onSuccess(result: List<BallCircleDiscuss>?) {
                    if (pageNum == 1) replies.clear()
                    result?.let { replies.addAll(it) }
                    // The comment leads the rows: row 0 is the comment and reply i is row i + 1.
                    adapter.adapter.data = listOf(discuss) + replies
                    // A full page of 20 keeps load-more on; fewer items, or a null result, ends
                    // it.
                    adapter.finishLoadMore(result?.size == PAGE_LIMIT)
                }

                override fun onFail(e: Throwable?) {
                    // A failure ends load-more.
                    adapter.finishLoadMore(false)
                }
            })
    }

    companion object {
        private const val PAGE_LIMIT = 20

        fun start(context: Context, circleId: Int, discuss: BallCircleDiscuss) {
            context.startActivity(
                Intent(context, BallCircleDiscussList::class.java)
                    .putExtra("id", circleId)
                    .putExtra("discuss", Gson().toJson(discuss))
            )
        }
    }
}
