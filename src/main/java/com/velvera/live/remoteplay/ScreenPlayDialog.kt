/*
 * Shows a bottom-anchored list of playback devices found by ScreenPlayService and starts playing
 * the given URL on the device the user taps. onViewCreated attaches the adapter, registers two
 * forever-observers on the service's devices and browsing data, and then starts a browse.
 * onDestroy removes both observers and stops browsing, so registration and removal must stay
 * paired. Device updates refill the list, and browsing updates switch the status text.
 */
package com.velvera.live.remoteplay

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chat.cling.bean.DeviceInfo
import com.velvera.base.dialog.BaseDialog
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.live.R

class ScreenPlayDialog : BaseDialog() {
    /**
     * Read lazily from the "playUrl" argument set by show(); it may be null and is passed on to
     * startPlay unchanged.
     */
    private val playUrl: String? by lazy { arguments?.getString("playUrl") }
    private val adapter by lazy {
        ScreenPlayAdapter().apply {
            // If the tapped position has no item, nothing happens; otherwise playback starts on
            // that device and the dialog closes.
            setOnItemClickListener { _, i ->
                data?.getOrNull(i)?.run {
                    ScreenPlayService.startPlay(this, playUrl)
                    dismiss()
                }
            }
        }
    }
    private val devicesObserver by lazy {
        Observer<List<DeviceInfo>> {
            adapter.setData(it)
        }
    }
    private val browsingObserver by lazy {
        Observer<Boolean> {
            requireView().findViewById<TextView>(R.id.tvStatus).text = if (it == true) getString(R.string.searchDevice) else getString(R.string.chooseDevicePlayRemote)
            // The empty view appears only once browsing has ended with no devices; while
            // searching, or when the value is null, it stays hidden.
            if (it == false && adapter.itemCount == 0) {
                requireView().findViewById<LinearLayout>(R.id.emptyView).visible()
            } else {
                requireView().findViewById<LinearLayout>(R.id.emptyView).gone()
            }
        }
    }

    override fun getLayout(): Int = R.layout.dialog_remote_play
    override fun getGravity() = Gravity.BOTTOM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps cannot close the dialog, so only the close button or
        // picking a device dismisses it.
        setCancelable(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rvDevice).adapter = adapter
        requireView().findViewById<ImageView>(R.id.retryButton).setOnClickListener {
            ScreenPlayService.startBrowse()
        }
        requireView().findViewById<TextView>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
        // observeForever is not bound to a lifecycle, which is why onDestroy must remove both
        // observers. Registering before startBrowse lets the observers receive updates from the
        // new search.
        ScreenPlayService.devices.observeForever(devicesObserver)
        ScreenPlayService.browsing.observeForever(browsingObserver)
        ScreenPlayService.startBrowse()
    }

    override fun onDestroy() {
        ScreenPlayService.devices.removeObserver(devicesObserver)
        ScreenPlayService.browsing.removeObserver(browsingObserver)
        ScreenPlayService.stopBrowse()
        super.onDestroy()
    }

    companion object {
        /**
         * A context that is not a FragmentActivity makes this a silent no-op.
         */
        fun show(context: Context, playUrl: String?) {
            (context as? FragmentActivity)?.let { activity ->
                ScreenPlayDialog().apply {
                    arguments = Bundle().apply {
                        putString("playUrl", playUrl)
                    }
                }.show(activity.supportFragmentManager, ScreenPlayDialog::class.simpleName)
            }
        }
    }
}
