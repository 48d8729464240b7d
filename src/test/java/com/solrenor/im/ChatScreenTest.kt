package com.solrenor.im

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.R
import com.solrenor.im.chat.ChatActivity
import com.solrenor.lib.FUIKit
import com.solrenor.lib.ui.ChatMoreFragment
import com.solrenor.lib.ui.InputLayout
import com.solrenor.lib.ui.MessageLayout
import com.solrenor.lib.ui.adapter.MessageListAdapter
import com.solrenor.lib.ui.holder.MessageBaseHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration

class ChatScreenTest : ImScreens() {

    private val key get() = FUIKit.createChatKey(b, a)
    private lateinit var chat: ChatActivity
    private val list get() = chat.findViewById<MessageLayout>(R.id.messageLayout)
    private val adapter get() = list.adapter as MessageListAdapter

    private fun open() {
        chat = Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("chatKey", key).putExtra("name", "bob")).setup().get()
    }

    private fun send(type: Int, content: String) = call(b, "FIM.sendMessage", "chatkey" to key, "msgtype" to type, "content" to content)

    /** The row at the position, bound by the list's adapter. */
    private fun row(position: Int): MessageBaseHolder =
        adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }

    /** Long-presses the message and picks the menu's item. */
    private fun menu(position: Int, item: String) {
        row(position).itemView.findViewById<View>(R.id.msg_content_fl).performLongClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(dialog).clickOnItem((0 until dialog.listView.count).first { dialog.listView.getItemAtPosition(it) == item })
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun clickText(view: View, text: String): Boolean = when {
        view is TextView && view.text.toString() == text -> (view.parent as View).performClick()
        view is ViewGroup -> (0 until view.childCount).any { clickText(view.getChildAt(it), text) }
        else -> false
    }

    private fun pick(action: String, file: File) {
        chat.findViewById<View>(R.id.more_btn).performClick()
        settle()
        assertTrue(clickText(chat.findViewById(R.id.more_groups), action))
        chat.supportFragmentManager.fragments.filterIsInstance<ChatMoreFragment>().single()
            .onActivityResult(1012, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun chatSendsReceivesAndPages() {
        repeat(25) { send(1, "m$it") }
        until { IMApp.unreadCount.value == 25 }
        open()
        until { adapter.itemCount == 21 }
        list.scrollToPosition(0)
        settle()
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
        until { adapter.itemCount == 26 }
        assertEquals("m0", adapter.getItem(1).content)

        val input = chat.findViewById<EditText>(R.id.chat_message_input)
        input.setText("hello")
        input.setSelection(5)
        chat.findViewById<View>(R.id.face_btn).performClick()
        settle()
        val pages = (chat.findViewById<ViewGroup>(R.id.facePanel).getChildAt(0) as RecyclerView)
        (pages.getChildAt(0) as RecyclerView).getChildAt(0).performClick()
        chat.findViewById<View>(R.id.send_btn).performClick()
        until { received(b).contains("hello[smile]") }

        menu(25, "Copy")
        val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("m24", clip.primaryClip!!.getItemAt(0).text.toString())
        menu(25, "Reply")
        input.setText("agreed")
        chat.findViewById<View>(R.id.send_btn).performClick()
        until { received(b).contains("\"msgtype\":17") && received(b).contains("agreed") }
        menu(1, "Delete")
        assertEquals(27, adapter.itemCount)
        until { !call(a, "FIM.getMsgList", "chatkey" to key, "count" to 50).toString().contains("\"m0\"") }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png").apply { writeBytes(ByteArray(64)) }
        pick("Photos", file)
        until { received(b).contains("\"msgtype\":4") }
        pick("File", file)
        until { received(b).contains("\"msgtype\":15") }
        chat.findViewById<View>(R.id.voice_input_switch).performClick()
        val talk = chat.findViewById<View>(R.id.chat_voice_input)
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        (InputLayout::class.java.getDeclaredField("mRecordFile").apply { isAccessible = true }
            .get(chat.findViewById(R.id.inputLayout)) as File).writeBytes(ByteArray(64))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        until { received(b).contains("\"msgtype\":2") }
        chat.findViewById<View>(R.id.voice_input_switch).performClick()

        // a message that fails shows the resend button, which sends it again
        call(b, "FIM.setBlack", "fuid" to a, "black" to 1)
        input.setText("again")
        chat.findViewById<View>(R.id.send_btn).performClick()
        val last = adapter.itemCount - 1
        until { adapter.getItem(last).status == 3 }
        call(b, "FIM.setBlack", "fuid" to a, "black" to 0)
        row(last).itemView.findViewById<View>(R.id.message_status_iv).performClick()
        until { adapter.getItem(adapter.itemCount - 1).status == 2 && received(b).contains("again") }

        // the draft stays with the chat
        input.setText("draft")
        chat.finish()
        open()
        assertEquals("draft", chat.findViewById<EditText>(R.id.chat_message_input).text.toString())
    }

    @Test
    fun everyMessageTypeHasItsRow() {
        val url = backend.url() + "im/file/none"
        send(1, "say &quot;hi&quot;")
        send(2, "{\"filename\":\"a.m4a\",\"url\":\"$url\",\"time\":3}")
        send(3, "{\"filename\":\"v.mp4\",\"url\":\"$url\",\"time\":75000,\"width\":320,\"height\":240}")
        send(4, "{\"filename\":\"p.png\",\"url\":\"$url\",\"width\":10,\"height\":10}")
        send(7, "{\"fid\":7,\"nickname\":\"carol\"}")
        send(15, "{\"filename\":\"f.pdf\",\"url\":\"$url\",\"size\":2048}")
        send(10013, "{\"id\":\"88\",\"content\":\"my id\"}")
        send(17, "{\"content\":\"re\",\"message\":{\"uid\":$a,\"nickname\":\"alice\",\"msgtype\":1,\"content\":\"hi\"}}")
        send(18, "{\"duration\":0,\"operuid\":$b}")
        until { IMApp.unreadCount.value == 9 }
        open()
        until { adapter.itemCount == 10 }
        val rows = (0 until 10).map { row(it) }
        assertEquals(listOf("MessageHeaderHolder", "MessageTextHolder", "MessageAudioHolder", "MessageImageHolder",
            "MessageImageHolder", "MessageCardHolder", "MessageFileHolder", "MessageCopyHolder", "MessageReplyHolder",
            "MessageVoiceHolder"), rows.map { it.javaClass.simpleName })
        fun text(row: Int, id: Int) = rows[row].itemView.findViewById<TextView>(id).text.toString()
        assertEquals("say \"hi\"", text(1, R.id.msg_body_tv))
        assertEquals("3''", text(2, R.id.audio_time_tv))
        assertEquals("01:15", text(3, R.id.video_duration_tv))
        assertEquals("carol", text(5, R.id.tvName))
        assertEquals("f.pdf", text(6, R.id.file_name_tv))
        assertEquals("my id", text(7, R.id.msg_body_tv))
        assertEquals("re", text(8, R.id.msg_body_tv))
        assertEquals(FUIKit.getString(R.string.areadyCancel), text(9, R.id.tvContent))
    }
}
