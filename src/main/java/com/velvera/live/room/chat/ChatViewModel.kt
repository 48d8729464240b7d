package com.velvera.live.room.chat

import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.solrenor.im.IMApp
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.UserData
import com.solrenor.lib.entity.Message
import com.solrenor.lib.event.MessageEvent
import com.solrenor.lib.utils.MessageInfoUtil
import com.velvera.base.util.App
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.RoomModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/** An icon of the room's activities and the page it opens. */
class LiveActivity {
    var img: String? = null
    var url: String? = null
}

/**
 * The room's group chat: the IM login it needs, joining and leaving the room, its messages and
 * what the chat tab shows beside them.
 */
class ChatViewModel : BaseViewModel<RoomModel>() {

    val message = MutableLiveData<Message>()
    val loginSuccess = MutableLiveData<Boolean>()
    val chatRoomId = MutableLiveData<String>()
    val nickname = MutableLiveData<String?>()
    val liveActivity = MutableLiveData<List<LiveActivity>>()

    private var joined = 0

    fun registerMessageListener() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    fun unregisterMessageListener() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (joined != 0 && event.message.chatkey == joined.toLong()) message.value = event.message
    }

    /**
     * Without an IM user it logs in first (the kept session, else as a guest where guests are
     * allowed) and reports loginSuccess. A new room is published as chatRoomId; the room in hand
     * publishes the nickname it is entered with.
     */
    fun joinRoom(roomId: Int) {
        if (!UserData.isLogin()) {
            IMApp.login { loginSuccess.value = true }
            return
        }
        if (roomId != joined) {
            joined = roomId
            chatRoomId.value = "$roomId"
            return
        }
        nickname.value = UserData.getUser()?.nickname
    }

    fun enterChatRoom(nickname: String?, roomId: String) {
        if (roomId.toIntOrNull() ?: 0 != 0) FIMManager.getInstance().joinChatRoom(roomId.toInt())
    }

    fun exitRoom() {
        if (joined != 0) FIMManager.getInstance().quitChatRoom(joined)
    }

    fun sendGroupTextMessage(roomId: Int, text: String) {
        val m = MessageInfoUtil.buildMessage(1, text, roomId.toLong())
        FIMManager.getInstance().sendMessage(m)
        message.value = m
    }

    /** Credits the "send a chat message" task. */
    fun userLookOrSend() {
        GlobalViewModel.completeTask("3")
    }

    fun getLiveActivity() {
        model.liveActivity().subscribe({ liveActivity.value = it }, {})
    }

    fun saveToGallery(url: String) {
        Observable.fromCallable {
            val bitmap: Bitmap = Glide.with(App.getApplicationContext()).asBitmap().load(url).submit().get()
            val resolver = App.getApplicationContext().contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, "room_${System.currentTimeMillis()}.png")
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            }) ?: throw IllegalStateException("no gallery")
            resolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ ToastUtils.showShort(R.string.room_image_saved) }, { ToastUtils.showShort(R.string.room_image_save_failed) })
    }
}
