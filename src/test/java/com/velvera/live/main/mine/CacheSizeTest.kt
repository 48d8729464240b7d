package com.velvera.live.main.mine

import com.velvera.base.util.Global
import com.velvera.live.main.mine.setting.SettingViewModel
import com.velvera.net.StandIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CacheSizeTest {

    @Test
    fun cacheSizeIsMeasuredOnTheCacheFolderAndClearEmptiesIt() {
        File(Global.cacheFileDir, "page.bin").writeBytes(ByteArray(2048))
        val vm = SettingViewModel()
        vm.getCacheSize()
        StandIn.until { vm.cacheSize.value != null }
        assertEquals(2048L, vm.cacheSize.value)
        vm.clearCache()
        StandIn.until { vm.cacheSize.value == 0L }
    }
}
