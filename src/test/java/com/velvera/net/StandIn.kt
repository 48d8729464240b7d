package com.velvera.net

import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.core.content.FileProvider
import com.velvera.backend.Backend
import com.velvera.net.retrofit.RetrofitManager
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference
import org.greenrobot.eventbus.EventBus
import org.robolectric.Shadows.shadowOf
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import rx.Observable

/**
 * The backend stand-in on a free loopback port, once per test JVM, started before the first
 * Application so that the manifest's APP takes it as its host setting.
 */
object StandIn {
    val backend: Backend by lazy {
        Backend.start().also { System.setProperty(RetrofitManager.HOST_PROPERTY, it.url()) }
    }

    /** LiveData values posted to the main thread and not delivered yet. */
    private val posted = Collections.synchronizedSet(mutableSetOf<Runnable>())

    init {
        ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() {
            override fun postToMainThread(runnable: Runnable) {
                posted += runnable
                super.postToMainThread(Runnable { if (posted.remove(runnable)) runnable.run() })
            }
        })
    }

    fun connect() {
        backend
        // A value posted as the last test ended was dropped with the looper, and LiveData posts no other until it is delivered.
        posted.toList().forEach { ArchTaskExecutor.getInstance().postToMainThread(it) }
    }

    /** Robolectric's hook before each test's Application (named in META-INF/services). */
    class First : TestEnvironmentLifecyclePlugin {
        override fun onSetupApplicationState() {
            if (System.getProperty(RetrofitManager.HOST_PROPERTY) == null) backend
            // Likewise an EventBus's last main-thread post: every later main-thread event waits behind it.
            EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
            // FileProvider keeps the folders of the first test that shared a file.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        }
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** The first item of a call that arrives on the main thread. */
    fun <T> first(call: Observable<T>): T {
        val result = AtomicReference<Result<T>>()
        call.subscribe({ result.set(Result.success(it)) }, { result.set(Result.failure(it)) })
        until { result.get() != null }
        return result.get().getOrThrow()
    }
}
