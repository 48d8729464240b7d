package com.velvera.base.net

import com.just.agentweb.AgentWeb

/**
 * Hides parts of known third-party pages shown in the app (their own headers and app-download
 * bars). Hiding again is harmless, so it may run several times per page.
 */
object HideElementManager {

    /** A part of the page address, and the CSS selectors of what to hide on it. */
    private val rules = mapOf(
        "m.zhibo8.cc" to listOf("header", ".header", ".top-bar", ".download", ".open-app")
    )

    fun hideElement(agentWeb: AgentWeb, url: String?) {
        url ?: return
        val selectors = rules.entries.filter { url.contains(it.key) }.flatMap { it.value }
        if (selectors.isEmpty()) return
        val script = "document.querySelectorAll('${selectors.joinToString(",")}')" +
                ".forEach(function(e){e.style.display='none';});"
        agentWeb.webCreator.webView.evaluateJavascript(script, null)
    }
}
