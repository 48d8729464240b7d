/*
 * Presents an app update prompt and, when the user confirms, either opens the link in a browser or
 * downloads and installs an APK. show stores the title, content, URL, version and force flag in
 * the arguments Bundle. onViewCreated binds these and sets the idle state, with the confirm card
 * visible and the progress bar hidden. onDown switches to the download state and locks
 * cancellation, and installApk passes the file to App.installApk and returns the views to the idle
 * state. When isForceUpdate is set, the close button stays hidden and the dialog cannot be
 * cancelled.
 */
package com.velvera.live.common

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.solrenor.lib.FUIKit
import com.solrenor.lib.utils.Global
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.velvera.base.dialog.BaseDialog
import com.velvera.base.util.App
import com.velvera.base.util.getString
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.widget.LineCentreProView
import java.io.File

class UpdateDialog : BaseDialog() {

    private val title: String? by lazy {
        arguments?.getString("title")
    }
    private val systemVersion: String? by lazy {
        arguments?.getString("systemVersion")
    }
    private val content: String? by lazy {
        arguments?.getString("content")
    }

    private val url: String? by lazy {
        arguments?.getString("url")
    }

    /**
     * Falls back to true only when there are no arguments; show always writes a value, which is
     * false unless the caller asks for a forced update.
     */
    private val isForceUpdate: Boolean by lazy {
        arguments?.getBoolean("isForceUpdate") ?: true
    }


    companion object {

        fun show(
            context: Context,
            url: String?,
            content: String,
            title: String = getString(R.string.updateTip),
            isForceUpdate: Boolean = false,
            systemVersion: String?
        ) {
            (context as? FragmentActivity)?.let {
                val dialog = UpdateDialog().apply {
                    arguments = Bundle().apply {
                        putString("title", title)
                        putString("content", content)
                        putString("url", url)
                        putString("systemVersion", systemVersion)
                        putBoolean("isForceUpdate", isForceUpdate)
                    }
                }
                // The instance's hash code is used as the fragment tag, so each call gets its own
                // tag.
                dialog.show(it.supportFragmentManager, dialog.hashCode().toString())
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_update
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTitle).text = title
        requireView().findViewById<TextView>(R.id.tvContent).text = content

        // A version of "2.3" is shown as "V 2.3"; a null or empty version clears the label.
        if (!systemVersion.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.versionText).text = "V " + systemVersion
        } else {
            requireView().findViewById<TextView>(R.id.versionText).text = ""
        }
        requireView().findViewById<ImageView>(R.id.tvNegative).setOnClickListener {
            this@UpdateDialog.dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvPositive).setOnClickListener {
            onDown()
        }
        requireView().findViewById<LineCentreProView>(R.id.downProgress).gone()
        requireView().findViewById<CardView>(R.id.canfirmLayout).visible()
        if (isForceUpdate) {
            requireView().findViewById<ImageView>(R.id.tvNegative).gone()
        } else {
            requireView().findViewById<ImageView>(R.id.tvNegative).visible()
        }

        // A forced update blocks both back-press cancellation and dismissal by touching outside.
        isCancelable = !isForceUpdate
        dialog?.setCanceledOnTouchOutside(!isForceUpdate)
    }

    /**
     * Called after a successful download, after a failed one with null, and when the APK is
     * already cached; the view lookups are null-safe because view may be null when this runs.
     */
    internal fun installApk(file: File?) {
        App.installApk(file)
        view?.findViewById<LineCentreProView>(R.id.downProgress)?.gone()
        view?.findViewById<CardView>(R.id.canfirmLayout)?.visible()
        if (isForceUpdate) {
            view?.findViewById<ImageView>(R.id.tvNegative)?.gone()
        } else {
            view?.findViewById<ImageView>(R.id.tvNegative)?.visible()
        }
    }

    override fun getMargin(): Int {
        return 0
    }

    private fun onDown() {
        // With a null or empty URL the button does nothing.
        if (TextUtils.isEmpty(url)) {
            return
        }

        // links that are not an apk are opened in the browser instead of downloaded
        if (url?.endsWith("apk") == false) {
            FUIKit.openBrowser(context, url)
            return
        }

        // Cancellation stays locked while the download runs, whether or not the update is forced.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)

        requireView().findViewById<ImageView>(R.id.tvNegative).gone()
        requireView().findViewById<LineCentreProView>(R.id.downProgress).visible()
        requireView().findViewById<CardView>(R.id.canfirmLayout).gone()


        // Progress runs from 0 to 1 so the download fraction can be written directly; a fraction
        // of 0.25 fills a quarter of the bar.
        requireView().findViewById<LineCentreProView>(R.id.downProgress).progress = 0.0
        requireView().findViewById<LineCentreProView>(R.id.downProgress).maxProgress = 1.0

        // Naming the file after the MD5 of the URL maps each URL to one cache file, so a later tap
        // for the same URL finds the file and skips the download.
        val fileName = Global.md5(url) + ".apk"
        val file = File(com.velvera.base.util.Global.cacheFileDir + "/" + fileName)
        if (file.exists()) {
            installApk(file)
            return
        }
        val cacheFileDir = com.velvera.base.util.Global.cacheFileDir
        // The request is tagged with the URL, and FileCallback saves the response body to
        // cacheFileDir under fileName.
        OkGo.get<File>(url).tag(url).execute(
            object : FileCallback(cacheFileDir, fileName) {
                override fun onSuccess(response: Response<File>) {
                    this@UpdateDialog.installApk(response.body())
                }

                // On failure a network error toast is shown and installApk receives null, which
                // also brings back the idle views.
                override fun onError(response: Response<File>) {
                    ToastUtils.showShort(R.string.netError)
                    this@UpdateDialog.installApk(null)
                }

                override fun downloadProgress(progressInfo: Progress) {
                    super.downloadProgress(progressInfo)
                    this@UpdateDialog.view?.findViewById<LineCentreProView>(R.id.downProgress)?.progress =
                        progressInfo.fraction.toDouble()
                }
            }
        )
    }


}
