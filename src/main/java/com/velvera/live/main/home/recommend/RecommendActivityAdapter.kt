/*
 * A function object that builds a new LiveAdapter on each call.
 */
package com.velvera.live.main.home.recommend

import com.velvera.live.main.home.LiveAdapter

internal object RecommendActivityAdapter: () -> LiveAdapter
{
    override fun invoke():LiveAdapter = LiveAdapter()
}
