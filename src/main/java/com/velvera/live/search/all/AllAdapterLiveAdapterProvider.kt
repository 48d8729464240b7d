/*
 * Supplies a fresh LiveAdapter each time it is invoked, as a zero-argument function object.
 */
package com.velvera.live.search.all

import com.velvera.live.main.home.LiveAdapter
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

private object AllAdapterLiveAdapterProvider : Lambda<LiveAdapter>(0), Function0<LiveAdapter> {
    override fun invoke(): LiveAdapter = LiveAdapter()

}
