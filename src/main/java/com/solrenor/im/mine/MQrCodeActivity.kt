/*
 * Shows the user's avatar and nickname, then asks FIMManager for invite data and draws the QR code
 * when the InviteDataEvent arrives. Registering on EventBus before calling getInviteData lets an
 * answer posted during that call reach onInviteDataEvent. onDestroy unregisters.
 */
package com.solrenor.im.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.solrenor.R
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.UserData
import com.solrenor.lib.event.InviteDataEvent
import com.solrenor.lib.utils.QRCodeUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.getDimen
import com.velvera.base.util.loadRound
import com.velvera.base.vm.DefaultViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The user's QR card: scanning it finds the user (its content is the invitation's). */
class MQrCodeActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MQrCodeActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_qrcode)
        findViewById<ImageView>(R.id.header).loadRound(UserData.getUser()?.headurl, R.mipmap.default_head)
        findViewById<TextView>(R.id.nickName).text = UserData.getUser()?.nickname
        EventBus.getDefault().register(this)
        FIMManager.getInstance().getInviteData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInviteDataEvent(event: InviteDataEvent) {
        // An event without invite data or QR content leaves the image empty.
        val content = event.inviteData?.qrcodecontent ?: return
        // Drawn at twice dp100 in both directions, black on white; a null bitmap leaves the view
        // as it was.
        QRCodeUtil.createQRCodeBitmap(
            content, getDimen(R.dimen.dp100) * 2, getDimen(R.dimen.dp100) * 2, "UTF-8", "L", "2",
            ColorUtils.getColor(R.color.black), ColorUtils.getColor(R.color.white)
        )?.let { findViewById<ImageView>(R.id.qrcode).setImageBitmap(it) }
    }
}
