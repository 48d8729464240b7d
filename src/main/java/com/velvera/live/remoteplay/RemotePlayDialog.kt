/*
 * Shows a bottom dialog that lists cast targets found by two discovery services and merges them
 * into one adapter list. Both services' device and browsing LiveData are observed from
 * onViewCreated, and both are released in onDestroy. Tapping a device starts playback of the URL
 * passed in the arguments on whichever service owns that device type, then closes the dialog. The
 * two browsing flags together drive the status text and the empty view.
 */
package com.velvera.live.remoteplay

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.chat.cling.bean.DeviceInfo
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.velvera.base.dialog.BaseDialog
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.live.R

class RemotePlayDialog : BaseDialog() {

    companion object {

        /**
         * Nothing is shown unless the context is a FragmentActivity. A null url is still stored
         * under "playUrl" and read lazily by playUrl.
         */
        fun show(context: Context?, url: String?) {
            (context as? FragmentActivity)?.also {
                RemotePlayDialog().apply {
                    arguments = Bundle().apply { putString("playUrl", url) }
                }.show(
                    it.supportFragmentManager,
                    RemotePlayDialog::class.simpleName
                )
            }
        }
    }

    // Keeps the DLNA devices and replaces the Lelink ones.
    private val devicesObserver by lazy {
        Observer<List<LelinkServiceInfo>> {
            // For example, with list [dlnaA, lelinkB] and an emission of [lelinkC], the result is
            // [dlnaA, lelinkC]. A null emission only drops the Lelink entries.
            list.filterIsInstance<DeviceInfo>().let { tempList ->
                list.clear()
                list.addAll(tempList)
                it?.also { nonNull -> list.addAll(nonNull) }
                adapter.setData(list)
            }
        }
    }

    // Keeps the Lelink devices and replaces the DLNA ones.
    private val dlnaDeviceObserver by lazy {
        Observer<List<DeviceInfo>> {
            // Whichever service emitted last has its devices placed after the other's, so the
            // order of the two groups can swap.
            list.filterIsInstance<LelinkServiceInfo>().let { tempList ->
                list.clear()
                list.addAll(tempList)
                it?.also { nonNull -> list.addAll(nonNull) }
                adapter.setData(list)
            }
        }
    }

    private val browsingObserver by lazy {
        Observer<Boolean> {
            lbBrowse = it
            checkDevice()
        }
    }

    private val dlnaBrowsingObserver by lazy {
        Observer<Boolean> {
            dlnaBrowse = it
            checkDevice()
        }
    }

    private val adapter by lazy {
        RemotePlayAdapter().apply {
            setOnItemClickListener { _, position ->
                data?.getOrNull(position)?.also {
                    when (it) {
                        is LelinkServiceInfo -> RemotePlayService.startPlay(it, playUrl)
                        is DeviceInfo -> ScreenPlayService.startPlay(it, playUrl)
                        else -> {}
                    }
                    // Items of any other type start no playback, but the dialog still closes.
                    this@RemotePlayDialog.dismiss()
                }
            }
        }
    }

    private val playUrl by lazy {
        arguments?.getString("playUrl")
    }

    /**
     * Both device observers rewrite this list, which is handed to the adapter in full on each
     * change.
     */
    private val list = mutableListOf<Any>()

    override fun getLayout(): Int {
        return R.layout.dialog_remote_play
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches do not close the dialog, so only the close button or a
        // device tap dismisses it.
        isCancelable = false
    }

    /**
     * Both flags start true, so the status reads as searching until each service reports false.
     */
    private var lbBrowse = true
    private var dlnaBrowse = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rvDevice).adapter = adapter
        // The retry and refresh buttons both restart discovery on both services.
        view.findViewById<ImageView>(R.id.retryButton).setOnClickListener {
            RemotePlayService.startBrowse()
            ScreenPlayService.startBrowse()
        }
        view.findViewById<ImageView>(R.id.refreshBtn).setOnClickListener {
            RemotePlayService.startBrowse()
            ScreenPlayService.startBrowse()
        }
        view.findViewById<TextView>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
        view.findViewById<TextView>(R.id.tvHelp).setOnClickListener {
            RemoteHelpActivity.start(context as AppCompatActivity)
        }
        // observeForever is not tied to the view lifecycle, so the removals in onDestroy are
        // needed. A LiveData that already holds a value delivers it right away, which is why the
        // adapter and view must be ready first.
        RemotePlayService.devices.observeForever(devicesObserver)
        ScreenPlayService.devices.observeForever(dlnaDeviceObserver)
        ScreenPlayService.browsing.observeForever(dlnaBrowsingObserver)
        RemotePlayService.browsing.observeForever(browsingObserver)
        ScreenPlayService.startBrowse()
        RemotePlayService.startBrowse()
    }

    override fun onDestroy() {
        RemotePlayService.devices.removeObserver(devicesObserver)
        ScreenPlayService.devices.removeObserver(dlnaDeviceObserver)
        RemotePlayService.browsing.removeObserver(browsingObserver)
        ScreenPlayService.browsing.removeObserver(dlnaBrowsingObserver)

        // Discovery on both services stops once the dialog is destroyed.
        RemotePlayService.stopBrowse()
        ScreenPlayService.stopBrowse()
        super.onDestroy()
    }

    private fun checkDevice() {
        // For example, if Lelink has stopped but DLNA is still browsing, the status shows
        // searching. When both are false and the adapter has zero items, the empty view is shown.
        val browse = lbBrowse || dlnaBrowse
        requireView().findViewById<TextView>(R.id.tvStatus).text =
            if (browse) getString(R.string.searchDevice)
            else getString(R.string.chooseDevicePlayRemote)
        if (!browse && adapter.itemCount == 0) {
            requireView().findViewById<LinearLayout>(R.id.emptyView).visible()
        } else {
            requireView().findViewById<LinearLayout>(R.id.emptyView).gone()
        }
    }
}
