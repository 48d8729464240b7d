/*
 * Builds its view in code, a padded scrolling TextView, and fills it and the title from the title
 * and content extras given to start.
 */
package com.solrenor.im.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import com.solrenor.R
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel

/**
 * A page of text under its title.
 */
class TextActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(ctx: Context, title: String, content: String) {
            ctx.startActivity(Intent(ctx, TextActivity::class.java).putExtra("title", title).putExtra("content", content))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = resources.getDimensionPixelSize(R.dimen.dp16)
        setContentView(ScrollView(this).apply {
            addView(TextView(context).apply {
                // Gives the text view the id tvContent, so it can be found by id.
                id = R.id.tvContent
                setPadding(padding, padding, padding, padding)
                // A plain float here is read as sp, so the text scales with the user's font-size
                // setting.
                textSize = 15f
                text = intent.getStringExtra("content")
            })
        })
        title = intent.getStringExtra("title")
    }
}
