package com.velvera.live.room

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import com.solrenor.lib.utils.QRCodeUtil
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.RoomModel
import com.velvera.live.api.WebUtil
import com.velvera.live.entity.Live
import com.velvera.live.entity.Match
import com.velvera.live.entity.RoomInfo
import com.velvera.live.entity.User
import rx.Observable
import java.io.ByteArrayOutputStream

/**
 * What a room shows: the anchor's room, the match or the playback, the live rooms offered while
 * the anchor is away, and the share QR code; and what it reports: entering, watching, history.
 */
class RoomViewModel : BaseViewModel<RoomModel>() {

    val isLoading = MutableLiveData<Boolean>()
    val roomInfo = MutableLiveData<RoomInfo?>()
    val matchInfo = MutableLiveData<Match?>()
    val liveInfo = MutableLiveData<Match?>()
    /** the share link's QR code as an image data URL */
    val qrCode = MutableLiveData<String?>()
    val living = MutableLiveData<MutableList<Live>?>()

    fun getRoomInfo(roomId: String?) = load(model.roomInfo(roomId), roomInfo)

    fun getMatchInfo(matchType: Int?, matchId: String?) = load(model.matchInfo(matchType, matchId), matchInfo)

    fun getLiveInfo(matchType: Int?, liveId: String?) = load(model.playback(matchType, liveId), liveInfo)

    private fun <T> load(call: Observable<T>, into: MutableLiveData<T?>) {
        isLoading.value = true
        call.subscribe({
            isLoading.value = false
            into.value = it
        }, { isLoading.value = false })
    }

    fun getLiving() {
        model.living().subscribe({ living.value = it }, {})
    }

    fun enterRoom(roomId: String?) {
        model.enterRoom(roomId).subscribe({}, {})
    }

    /** action "in" or "out" of the room of the anchor userId */
    fun watchLive(userId: String, action: String) {
        model.watch(userId, action).subscribe({}, {})
    }

    fun addWatchHistory(roomId: String?) {
        if (User.isLogin()) model.addHistory(roomId).subscribe({}, {})
    }

    /** Credits the "watch a live for 10 minutes" task. */
    fun userLookOrSend() {
        GlobalViewModel.completeTask("2")
    }

    /**
     * The share link (the download page) becomes qrCode.
     */
    fun share(copy: Boolean) {
        val config = GlobalViewModel.shareConfig.value ?: return
        val link = WebUtil.getWebUrl(config.downloadUrl)
        val bitmap = QRCodeUtil.createQRCodeBitmap(link, QR_SIZE, QR_SIZE, "UTF-8", "M", "1", Color.BLACK, Color.WHITE) ?: return
        val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        qrCode.value = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)
    }

    companion object {
        private const val QR_SIZE = 360
    }
}
