package com.velvera.live.entity

/** What a search word found, by kind. */
class SearchResult {
    var matches: List<Match>? = null
}
