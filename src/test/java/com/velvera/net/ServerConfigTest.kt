package com.velvera.net

import com.velvera.live.api.GlobalViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerConfigTest {
    @Test
    fun serverConfigIsLoadedIntoGlobalViewModel() {
        StandIn.connect()
        GlobalViewModel.requestServerConfig()
        // Both values are asserted below, so the test waits for both; until runs the main looper
        // and fails after 30 seconds.
        StandIn.until { GlobalViewModel.serverConfig.value != null && GlobalViewModel.shareConfig.value != null }
        val config = GlobalViewModel.serverConfig.value!!
        assertEquals(StandIn.backend.store.config["top_title"], config.top_title)
        assertEquals(8, config.chat_ad_interval)
        assertEquals(StandIn.backend.store.share["shareTitle"], GlobalViewModel.shareConfig.value!!.shareTitle)
    }
}
