/*
 * Runs the app by hand against a backend on a chosen port and walks through its start screens,
 * printing what each shows. main starts the backend, sets the host property, chooses NativeStart
 * or LegacyStart by OS and CPU, and runs it with JUnitCore. The exit code follows the result.
 * start launches the manifest's launcher activity, taps Start and Agree, and waits out the
 * countdown. It then follows each screen's first started activity until none is started. show
 * prints the texts of every window from bottom to top and, when asked, draws the windows into one
 * PNG.
 */
package com.velvera.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.chat.cling.ClingManager
import com.chat.cling.bean.DeviceInfo
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.velvera.backend.Backend
import com.velvera.live.R
import com.velvera.net.retrofit.RetrofitManager
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the backend stand-in on port 8080 (or the first argument) with its
 * seed data, then the app in Robolectric as Android starts it: the Application of the manifest,
 * the MAIN/LAUNCHER activity, Start and Agree on the first-run screen, the countdown, HomeActivity,
 * then each screen that one opens (maintenance, notice). One loopback receiver of each cast kind
 * is on the network. Prints the visible texts of each screen; where native graphics exist (x86_64) also writes
 * target/start-<screen>.png. NativeStart and LegacyStart are not *Test classes: Surefire skips them.
 */
object StartApp {
    @JvmStatic
    fun main(args: Array<String>) {
        // The port comes from the first argument, else 8080; an argument that is not a number
        // throws NumberFormatException.
        val backend = Backend.start(args.firstOrNull()?.toInt() ?: 8080)
        // The property is set before JUnitCore loads a Robolectric class, so it is in place before
        // the Application is created.
        System.setProperty(RetrofitManager.HOST_PROPERTY, backend.url())
        println("backend stand-in on ${backend.url()}")
        val arch = System.getProperty("os.arch")
        // Native graphics are chosen only on Linux with an amd64 or x86_64 CPU; every other system
        // runs LegacyStart.
        val native = System.getProperty("os.name").startsWith("Linux") && (arch == "amd64" || arch == "x86_64")
        // The trace of each failure is printed and the backend is stopped before exiting with 0 on
        // success, else 1.
        val result = JUnitCore.runClasses(if (native) NativeStart::class.java else LegacyStart::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        backend.stop()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    fun start(png: Boolean) {
        // One loopback receiver is registered with each cast SDK, so the cast screens have a
        // device to list.
        LelinkSourceSDK.getInstance().registerDevice(LelinkServiceInfo("Living room TV", "127.0.0.1"))
        ClingManager.getInstance().registerDevice(DeviceInfo("Bedroom box", "127.0.0.1"))
        val app = RuntimeEnvironment.getApplication()
        // The launcher is resolved as the platform would; targetActivity is used when the manifest
        // entry is an alias.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.targetActivity ?: info.name) as Class<out Activity>
        println("application ${app.javaClass.name}, launcher ${intent.component?.className} -> ${type.name}")
        // visible() attaches the window, so roots() can find it and drawing has a real size.
        val controller = Robolectric.buildActivity(type, intent).setup().visible()
        val splash = controller.get()
        show("splash", png)
        click(R.id.startMain)
        show("consent", png)
        click(R.id.tvPositive)
        show("countdown", png)
        // Time advances one second per pass until the countdown finishes the splash.
        while (!splash.isFinishing) idle(1000)
        controller.pause().stop().destroy()
        // The first screen after the splash is named "home". Each later name is the started class
        // name after its last dot, lowercased: for example, a started MaintainActivity gives
        // "maintainactivity".
        var next = started(splash)
        var name = "home"
        while (next != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<out Activity>, next)
                .setup().visible()
            // 40 rounds of 100 ms give the screen 4 s of looper time and about 2 s of real time,
            // so replies from background network threads can arrive.
            repeat(40) { idle(100); Thread.sleep(50) }
            println("started ${screen.get().javaClass.name}")
            show(name, png)
            next = started(screen.get())
            // Only screens that finished are destroyed; a screen still open stays while the chain
            // goes on.
            if (screen.get().isFinishing) screen.pause().stop().destroy()
            // The loop stops when the screen started no activity.
            name = next?.component?.shortClassName?.substringAfterLast('.')?.lowercase() ?: break
        }
    }

    /**
     * Intents without a component, such as permission requests, are skipped.
     */
    private fun started(a: Activity): Intent? = generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.component != null }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The windows bottom up: activities, then the dialogs over them. */
    private fun roots(): List<View> = WindowManagerGlobal.getInstance().viewRootNames
        .map { WindowManagerGlobal.getInstance().getRootView(it) }
        .sortedBy { (it.layoutParams as WindowManager.LayoutParams).type }

    /**
     * Windows are searched from the top down, so a dialog's view wins over an activity view with
     * the same id. firstNotNullOf throws if no window has the id.
     */
    private fun click(id: Int) {
        roots().reversed().firstNotNullOf { it.findViewById<View>(id) }.performClick()
        idle(0)
    }

    private fun show(screen: String, png: Boolean) {
        // Idling first lets pending layout and posted work settle before the texts are read.
        idle(0)
        println("---- $screen")
        roots().forEach { texts(it) }
        if (png) {
            val file = File("target/start-$screen.png")
            // After sorting by window type, the first root is the bottom window, the activity; its
            // size becomes the size of the image.
            val screen = roots().first()
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            roots().forEach { root ->
                val params = root.layoutParams as WindowManager.LayoutParams
                // For a dimming window, the canvas is filled with black at the window's dimAmount
                // before the window is drawn: 0.6 gives alpha 153.
                if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
                val at = Rect()
                // Gravity.apply places the window in the image from its gravity and x/y offsets,
                // as a window manager would.
                Gravity.apply(params.gravity, root.width, root.height, Rect(0, 0, bitmap.width, bitmap.height), params.x, params.y, at)
                canvas.save()
                canvas.translate(at.left.toFloat(), at.top.toFloat())
                root.draw(canvas)
                canvas.restore()
            }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("(${file.path})")
        }
    }

    /**
     * The walk is depth-first and skips hidden views together with their children. Line breaks
     * print as " / ", and a view with no text prints its content description in brackets.
     */
    private fun texts(v: View) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotBlank()) println("  " + v.text.toString().replace("\n", " / "))
        else if (!v.contentDescription.isNullOrBlank()) println("  [${v.contentDescription}]")
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i))
    }
}

/**
 * The qualifiers fix a 360x640 dp screen at xhdpi, which gives PNGs of 720x1280 px.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NativeStart {
    @Test
    fun start() = StartApp.start(png = true)
}

/**
 * The same walk runs without native graphics, so this class only prints texts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LegacyStart {
    @Test
    fun start() = StartApp.start(png = false)
}
