/*
 * Supplies a new SearchResultAdapter wrapping a fresh LiveAdapter on each call, as a zero-argument
 * function object for the live search list.
 */
package com.velvera.live.search.live

import com.velvera.live.common.SearchResultAdapter
import com.velvera.live.main.home.LiveAdapter
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

private object LiveFragmentLiveAdapterProvider : Lambda<SearchResultAdapter<LiveAdapter>>(0),
    Function0<SearchResultAdapter<LiveAdapter>> {
    override fun invoke(): SearchResultAdapter<LiveAdapter> {
        return SearchResultAdapter(LiveAdapter())
    }
}
