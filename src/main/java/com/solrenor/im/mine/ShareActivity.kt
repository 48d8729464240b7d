/*
 * Shows the current user's avatar, nickname and a QR code that encodes the user's download URL
 * with their fid appended. It registers with EventBus before asking FIMManager for invite data, so
 * the InviteDataEvent posted in reply can reach onInviteDataEvent. That event then wires the
 * copy-link and share buttons to the received InviteData. The save button stores a screenshot of
 * the screen.
 */
package com.solrenor.im.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.solrenor.R
import com.solrenor.im.util.ClipboardUtil
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.InviteData
import com.solrenor.lib.data.UserData
import com.solrenor.lib.event.InviteDataEvent
import com.solrenor.lib.utils.ImageUtil
import com.solrenor.lib.utils.QRCodeUtil
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.getDimen
import com.velvera.base.util.loadRound
import com.velvera.base.vm.DefaultViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        const val shareMarker = 46679317

        fun start(context: Context?) {
            context?.startActivity(Intent(context, ShareActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_share)
        val header = findViewById<ImageView>(R.id.header)
        header.loadRound(UserData.getUser()?.headurl, R.mipmap.default_head)
        findViewById<TextView>(R.id.nickName).text = UserData.getUser()?.nickname
        // Registration must come before the getInviteData request, or the reply event could be
        // posted before this subscriber exists; onDestroy undoes it.
        EventBus.getDefault().register(this)
        FIMManager.getInstance().getInviteData()
        // The QR payload is the download URL with a fid query parameter added, for example a fid
        // of 42 gives "<downurlcode>?fid=42".
        val url = "${UserData.getUser()?.downurlcode}?fid=${UserData.getUser()?.fid}"
        // Builds a dp100-by-dp100 UTF-8 code drawn in black on white.
        val bitmap = QRCodeUtil.createQRCodeBitmap(
            url, getDimen(R.dimen.dp100), getDimen(R.dimen.dp100),
            "UTF-8", "L", "2", ColorUtils.getColor(R.color.black),
            ColorUtils.getColor(R.color.white)
        )
        // When no bitmap is produced, the qrcode view keeps whatever image the layout gives it.
        if (bitmap != null) {
            findViewById<ImageView>(R.id.qrcode).setImageBitmap(bitmap)
        }
        findViewById<ImageView>(R.id.saveImage).setOnClickListener {
            // The toast appears only when shotScreen reports success.
            if (ImageUtil.shotScreen(this)) {
                ToastUtil.toastLongMessage(R.string.savedToLocal)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Until the first invite event arrives, this code sets no listener on these two buttons. Each
     * later event replaces the listeners with ones bound to the newest data.
     */
    private fun initData(data: InviteData) {
        findViewById<ImageView>(R.id.copyLink).setOnClickListener {
            ClipboardUtil.copy(data.inviteqrcodeurl, getString(R.string.invite))
            ToastUtil.toastLongMessage(R.string.areadyCopy)
        }
        findViewById<ImageView>(R.id.btnMore).setOnClickListener {//分享
            share(data.qrcodecontent)
        }
    }

    /**
     * MAIN mode runs the view lookups and listener setup on the UI thread. Events that carry no
     * invite data are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInviteDataEvent(event: InviteDataEvent) {
        val inviteData = event.inviteData
        if (inviteData != null) {
            initData(inviteData)
        }
    }


    /**
     * Sends the text as plain text through the system chooser, which uses the activity's title.
     */
    private fun share(share: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, share)
        startActivity(Intent.createChooser(intent, title))
    }
}
