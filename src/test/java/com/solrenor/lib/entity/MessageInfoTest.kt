/*
 * Serves a 12-byte file from a local HttpServer and checks that a Message's messageInfo downloads
 * it into dataPath and reports success through the callback.
 */
package com.solrenor.lib.entity

import android.os.Looper
import com.solrenor.lib.FIMDownloadCallback
import com.solrenor.lib.data.ProgressInfo
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MessageInfoTest {

    @Test
    fun fileMessageDownloadsItsPayloadIntoTheDataPath() {
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/f/report.txt") { ex ->
            val body = "match report".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val message = Message().apply {
                msgtype = 15
                content = """{"filename":"report.txt","size":12,"url":"http://127.0.0.1:${server.address.port}/f/report.txt"}"""
            }
            val info = message.messageInfo
            // messageInfo hands back the same object on repeated reads, so the download below is
            // seen through info.
            assertSame(info, message.messageInfo)
            assertEquals("", info.dataPath)
            var done = false
            info.downloadFile(object : FIMDownloadCallback {
                override fun onProgress(progressInfo: ProgressInfo) {}
                override fun onError(code: Int, desc: String) {}
                override fun onSuccess() { done = true }
            })
            val end = System.currentTimeMillis() + 5000
            // Waits up to five seconds, idling the main looper every 20 ms so that callbacks
            // posted there get to run.
            while (!done && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertTrue(done)
            assertEquals("match report", File(info.dataPath).readText())
            // A message of type 1 with empty JSON content yields no messageInfo.
            assertNull(Message().apply { msgtype = 1; content = "{}" }.messageInfo)
        } finally {
            server.stop(0)
        }
    }
}
