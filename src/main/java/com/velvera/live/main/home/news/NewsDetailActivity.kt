/*
 * Shows one news article in a WebView. The title comes straight from the launch intent. The body
 * is fetched by id through the view model and loaded as UTF-8 HTML when the detail LiveData emits
 * non-null content. After the page loads, injected JavaScript stretches every img to the full
 * width.
 */
package com.velvera.live.main.home.news

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.live.R

class NewsDetailActivity : BaseStatefulActivity<NewsDetailViewModel>() {
    // 从 Intent 获取资讯ID
    private val id: String? by lazy {
        intent.getStringExtra("id")
    }
    private val intentTitle : String? by lazy {
        intent.getStringExtra("title")
    }

    private val content: String? by lazy {
        intent.getStringExtra("content")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_detail)
        setTitle(intentTitle)
        val settings = findViewById<WebView>(R.id.webView).getSettings()
        settings.setJavaScriptEnabled(true) // 启动Js脚本
        // With the wide viewport off and overview mode on, the page is laid out to the WebView's
        // own width instead of a wider desktop viewport.
        settings.setUseWideViewPort(false)
        settings.setLoadWithOverviewMode(true)
        settings.setSupportZoom(false) //缩放
        settings.setDefaultTextEncodingName("UTF-8")
        findViewById<WebView>(R.id.webView).getSettings().setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.webView).setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The same width script also runs in onPageFinished below. It only sets a style,
                // so running it from both callbacks gives the same result.
                if (newProgress == 100) {
                    findViewById<WebView>(R.id.webView).evaluateJavascript("javascript:document.querySelectorAll('img').forEach(img=>{img.style.width='100%'})",null)
                }
            }
        })
        findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<WebView>(R.id.webView).evaluateJavascript("javascript:document.querySelectorAll('img').forEach(img=>{img.style.width='100%'})",null)
            }
        })
        // 观察资讯详情
        viewModel.detail.observe(this) { detail ->
            detail?.content?.let { content ->
                // 显示详情：加载富文本到WebView
                findViewById<WebView>(R.id.webView).loadData(content, "text/html; charset=UTF-8", "UTF-8")
            }
        }
        // id may be null if the extra was missing; it is passed to the view model unchanged.
        viewModel.getNewsDetail(id)

    }

    companion object {
        /**
         * Nothing starts when context is null. A null id, title or content is stored as a null
         * extra, and the lazy getters read it back as null.
         */
        fun start(context: Context?, id: String?, title: String?, content: String?) {
            context?.let {
                val intent = Intent(context, NewsDetailActivity::class.java)
                intent.putExtra("id", id)
                intent.putExtra("title",title)
                intent.putExtra("content",content)
                context.startActivity(intent)
            }
        }
    }

}
