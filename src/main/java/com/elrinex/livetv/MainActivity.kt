/*
 * Runs the splash screen. It shows either a start screen that waits for the user to agree, or a
 * loading view with a skip countdown, and then opens HomeActivity. The "ALLOW_PERMISSION" flag in
 * Config links the launches: once it is saved, later launches go straight to the countdown.
 * StopWatch calls onTick repeatedly, and skip() either cancels it or reaches it through the
 * countdown. Either way, the SDK is initialised and the app moves on to the home screen.
 */
package com.elrinex.livetv

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.AppUtils
import com.bumptech.glide.Glide
import com.solrenor.lib.utils.Config
import com.velvera.base.activity.BaseActivity
import com.velvera.base.util.App
import com.velvera.base.util.StopWatch
import com.velvera.base.util.debugLog
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.dao.NetDao
import com.velvera.live.dao.SDKManager
import com.velvera.live.main.HomeActivity
import com.velvera.net.retrofit.AESUtil

class MainActivity : BaseActivity<DefaultViewModel>(), StopWatch.View {

    private val tvSkip by lazy { findViewById<TextView>(R.id.tvSkip) }
    private val ivSplash by lazy { findViewById<ImageView>(R.id.ivSplash) }
    private val launchStart by lazy { findViewById<View>(R.id.launchStart) }
    private val launchLoad by lazy { findViewById<View>(R.id.launchLoad) }
    private val startMain by lazy { findViewById<View>(R.id.startMain) }
    private val tvVersion by lazy { findViewById<TextView>(R.id.tvVersion) }
    /**
     * StopWatch calls back into this activity through onTick; the timer is created on first use.
     */
    private val timer by lazy { StopWatch(this) }
    /**
     * Countdown value shown in tvSkip; it is decremented once per tick until it reaches zero.
     */
    private var seconds = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logs the package name and the signature that AESUtil reports for this context.
        debugLog(AppUtils.getAppPackageName() + " " + AESUtil.getSignature(this))
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Lets the layout draw under the status bar area, on top of the fullscreen window flag.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        setContentView(R.layout.activity_splash)
        tvSkip.setOnClickListener { skip() }
        tvVersion.text = "${AppUtils.getAppVersionName()}${getString(R.string.lauchNew)}"
        GlobalViewModel.register()
        // If agreement was saved earlier, or the new design is off, the countdown starts at once
        // and the SDK is initialised here. Otherwise the start screen waits for a tap on
        // startMain.
        if (Config.getBoolean("ALLOW_PERMISSION", false) || !NetDao.showNewDesign) {
            launchStart.gone()
            launchLoad.visible()
            timer.start()
            SDKManager.initSdk(this)
        } else {
            launchStart.visible()
            launchLoad.gone()
            startMain.setOnClickListener { showPermission() }
        }
        // A launch image URL saved in Config is loaded right away. Only when it is empty does the
        // code observe the server config and load its start_up_img, if that is non-empty.
        Config.getString("LAUNCH_UP_IMG", "").takeIf { it.isNotEmpty() }
            ?.let { Glide.with(this).load(it).into(ivSplash) }
            ?: GlobalViewModel.getServerConfig().observe(this) { config ->
                config?.start_up_img?.takeIf { it.isNotEmpty() }
                    ?.let { Glide.with(this).load(it).into(ivSplash) }
            }
        val upUrl = Config.getString("LAUNCH_UP_URL", "")
        ivSplash.setOnClickListener {
            // Taps do nothing until the server config has loaded and carries a non-empty
            // start_up_url.
            if (GlobalViewModel.getServerConfig().value != null) {
                val startUpUrl = GlobalViewModel.getServerConfig().value?.start_up_url
                if (!startUpUrl.isNullOrEmpty()) {
                    // The locally saved link wins over the one from the server config
                    if (!upUrl.isNullOrEmpty()) App.openBrowser(this, upUrl)
                    else App.openBrowser(this, startUpUrl)
                }
            }
        }
        // Requests the launch config that the server-config observers and click handler above
        // depend on.
        GlobalViewModel.loadLaunchConfig()
    }

    override fun onDestroy() {
        // Stops the countdown so it no longer drives onTick and skip once the activity is going
        // away.
        timer.cancel()
        super.onDestroy()
    }

    override fun onTick() {
        // The text is built before the decrement. With seconds = 5, ticks show 5s, 4s, 3s, 2s and
        // 1s, and the sixth tick calls skip().
        if (seconds <= 0) skip()
        else tvSkip.text = "${seconds}s".also { --seconds }
    }

    private fun startCountdown() {
        launchStart.gone()
        launchLoad.visible()
        timer.start()
        // Saves agreement so the next launch bypasses the start screen and the dialog.
        Config.putBoolean("ALLOW_PERMISSION", true)
        // Bluetooth connect and scan are runtime permissions from Android 12 (S). The request uses
        // code 1001 and runs while the countdown is already going, so the result does not block
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN),
                1001
            )
        }
    }

    /**
     * The dialog appears only when NetDao.showAgree is set and agreement was not saved before.
     * Declining closes this activity; every other path goes straight to the countdown.
     */
    private fun showPermission() {
        if (NetDao.showAgree) {
            if (!Config.getBoolean("ALLOW_PERMISSION", false)) {
                PermissionDialog.show(this, object : PermissionDialog.Callback {
                    override fun onNegative() {
                        finish()
                    }

                    override fun onPositive() {
                        startCountdown()
                        Config.putBoolean("ALLOW_PERMISSION", true)
                    }
                })
            } else startCountdown()
        } else startCountdown()
    }

    private fun skip() {
        timer.cancel()
        // Called in both onCreate branches, so the SDK is initialised before HomeActivity even
        // when the start screen was shown first.
        SDKManager.initSdk(this)
        toHome()
    }

    private fun toHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing removes the splash screen from the back stack.
        finish()
    }
}
