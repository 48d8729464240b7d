/*
 * Robolectric tests of the chat screen between A, who is logged in to the app, and B, who sends
 * through server calls. Each test seeds messages as B and waits with until for A's unread count.
 * It then opens ChatActivity on the shared chat key and acts on its views. Results are checked
 * through the adapter's items or through what the server reports via received and FIM.getMsgList.
 * Rows are built by creating and binding a view holder directly, so the checks do not depend on
 * which rows the RecyclerView has laid out.
 */
package com.solrenor.im

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.R
import com.solrenor.im.chat.ChatActivity
import com.solrenor.im.chat.MembersCardActivity
import com.solrenor.im.conversion.MessageFragment
import com.solrenor.im.hongbao.HongBaoActivity
import com.solrenor.lib.FUIKit
import com.solrenor.lib.ui.*
import com.solrenor.lib.ui.adapter.MessageListAdapter
import com.solrenor.lib.utils.LruImageCache
import com.velvera.base.activity.FragmentContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

class ChatScreenTest : ImScreens() {

    private val key get() = FUIKit.createChatKey(b, a)
    private lateinit var chat: ChatActivity
    /**
     * These getters look the views up on every use, so they follow chat after open replaces it.
     */
    private val list get() = chat.findViewById<MessageLayout>(R.id.messageLayout)
    private val adapter get() = list.adapter as MessageListAdapter

    private fun open() {
        chat = start(ChatActivity::class.java, Intent().putExtra("chatKey", key))
    }

    /**
     * Sends into the chat as B's device would, straight to the server.
     */
    private fun send(type: Int, content: String) = call(b, "FIM.sendMessage", "chatkey" to key, "msgtype" to type, "content" to content)

    private fun tap(id: Int) = chat.findViewById<View>(id).performClick()

    /** The row at the position, bound by the list's adapter. */
    private fun row(position: Int) = adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }

    private fun menu(position: Int, item: String) {
        // A long press on the content area opens the message menu as a list dialog, and pick then
        // chooses the entry by its text.
        row(position).itemView.findViewById<View>(R.id.msg_content_fl).performLongClick()
        pick(item)
    }

    /**
     * Searches depth-first for a TextView with exactly this text and clicks its parent rather than
     * the label. any stops at the first parent whose performClick reports a handled click.
     */
    private fun clickText(view: View, text: String): Boolean = when {
        view is TextView && view.text.toString() == text -> (view.parent as View).performClick()
        view is ViewGroup -> (0 until view.childCount).any { clickText(view.getChildAt(it), text) }
        else -> false
    }

    /** Picks the file with the "more" panel's action. */
    private fun pickFile(action: String, file: File) {
        tap(R.id.more_btn)
        settle()
        clickText(chat.findViewById(R.id.more_groups), action)
        // single fails unless exactly one panel fragment exists. The picked file goes straight to
        // its onActivityResult with request code 1012 and the file's Uri as data.
        chat.supportFragmentManager.fragments.filterIsInstance<ChatMoreFragment>().single()
            .onActivityResult(1012, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Sends one touch event at the origin to the hold-to-talk button. The test writes the record
     * file between ACTION_DOWN and ACTION_UP.
     */
    private fun talk(action: Int) = chat.findViewById<View>(R.id.chat_voice_input).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))

    @Test
    fun chatSendsReceivesAndPages() {
        // Twenty-two messages are more than the first page: the first load shows 21 rows, the
        // header plus 20 messages, and the older two must page in to make 23.
        repeat(22) { send(1, "m$it") }
        until { IMApp.unreadCount.value == 22 }
        open()
        until { adapter.itemCount == 21 }
        // Scrolling to row 0 and reporting an idle scroll state is repeated inside until, so the
        // older page keeps being asked for until it has arrived.
        until {
            list.scrollToPosition(0)
            settle()
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
            adapter.itemCount == 23
        }
        // Row 0 is the header, so the oldest message sits at 1.
        assertEquals("m0", adapter.getItem(1).content)
        // read by A, which B's copies show
        until { call(b, "FIM.getMsgList", "chatkey" to key, "count" to 1).toString().contains("\"isRead\":1") }
        // the conversation row still shows the newest message
        val rows = start(FragmentContainerActivity::class.java, Intent().putExtra("fragment", MessageFragment::class.java.name))
        settle()
        assertEquals("m21", rows.window.decorView.findViewById<TextView>(R.id.tvContent).text.toString())

        val input = chat.findViewById<EditText>(R.id.chat_message_input)
        input.setText("hello")
        input.setSelection(5)
        tap(R.id.face_btn)
        settle()
        val pages = chat.findViewById<ViewGroup>(R.id.facePanel).getChildAt(0) as RecyclerView
        (pages.getChildAt(0) as RecyclerView).getChildAt(0).performClick()
        tap(R.id.send_btn)
        until { received(b).contains("hello[smile]") }

        // Row 22 is the last of the 23 loaded rows, the newest received message, m21.
        menu(22, "Copy")
        val clip = chat.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("m21", clip.getItemAt(0).text.toString())
        menu(22, "Reply")
        input.setText("agreed")
        tap(R.id.send_btn)
        until { received(b).contains("\"msgtype\":17") && received(b).contains("agreed") }
        // 24 rows: the 23 loaded, plus hello[smile] and the reply, minus the deleted m0. The next
        // line checks that the deletion also reached A's list on the server.
        menu(1, "Delete")
        assertEquals(24, adapter.itemCount)
        until { !call(a, "FIM.getMsgList", "chatkey" to key, "count" to 50).toString().contains("\"m0\"") }

        shadowOf(chat.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO)
        // The same 64-byte file is sent first as a photo, msgtype 4, and then as a file, msgtype
        // 15.
        val file = File(chat.cacheDir, "photo.png").apply { writeBytes(ByteArray(64)) }
        pickFile("Photos", file)
        until { received(b).contains("\"msgtype\":4") }
        pickFile("File", file)
        until { received(b).contains("\"msgtype\":15") }
        tap(R.id.voice_input_switch)
        talk(MotionEvent.ACTION_DOWN)
        // Reflection reaches InputLayout's mRecordFile so the recording has content before the
        // button is released.
        val record = InputLayout::class.java.getDeclaredField("mRecordFile").apply { isAccessible = true }
        (record.get(chat.findViewById(R.id.inputLayout)) as File).writeBytes(ByteArray(64))
        // Holds the press for two seconds of main-looper time before the release.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        talk(MotionEvent.ACTION_UP)
        until { received(b).contains("\"msgtype\":2") }
        tap(R.id.voice_input_switch)

        // a message that fails shows the resend button, which sends it again
        call(b, "FIM.setBlack", "fuid" to a, "black" to 1)
        input.setText("again")
        tap(R.id.send_btn)
        // Read right after the tap, so this index assumes the new "again" row was appended at
        // once.
        val last = adapter.itemCount - 1
        until { adapter.getItem(last).status == 3 }
        call(b, "FIM.setBlack", "fuid" to a, "black" to 0)
        row(last).itemView.findViewById<View>(R.id.message_status_iv).performClick()
        until { adapter.getItem(adapter.itemCount - 1).status == 2 && received(b).contains("again") }

        // Text left in the input when the activity finishes is expected back in a newly opened
        // ChatActivity for the same chat.
        input.setText("draft")
        chat.finish()
        open()
        assertEquals("draft", chat.findViewById<EditText>(R.id.chat_message_input).text.toString())
    }

    @Test
    fun ownCardAndRedPacketShowInOwnChat() {
        // Friendship with B and a balance of 500 let A send both a contact card and a red packet.
        friends(a, b)
        backend.store.users[a]!!.balance = 500
        open()
        // Opens the "more" panel, taps the action and returns the intent the chat would start, so
        // the test starts that activity itself.
        fun more(action: String): Intent {
            tap(R.id.more_btn)
            settle()
            clickText(chat.findViewById(R.id.more_groups), action)
            return shadowOf(chat).nextStartedActivity
        }
        val cards = start(MembersCardActivity::class.java, more("Contact card")).findViewById<RecyclerView>(R.id.recyclerView)
        until { cards.adapter!!.itemCount == 1 }
        settle()
        cards.getChildAt(0).performClick()
        // Starting at 1 skips the header. Comparing the whole list also shows that the card,
        // msgtype 7, is the only message so far.
        until { (1 until adapter.itemCount).map { adapter.getItem(it).msgtype } == listOf(7) }
        val packet = start(HongBaoActivity::class.java, more("Red packet"))
        packet.findViewById<EditText>(R.id.etAmount).setText("1")
        packet.findViewById<View>(R.id.btnSubmit).performClick()
        // After the packet of 1 is submitted, the chat must end with exactly the card followed by
        // a msgtype 1 row.
        until { (1 until adapter.itemCount).map { adapter.getItem(it).msgtype } == listOf(7, 1) }
    }

    @Test
    fun everyMessageTypeHasItsRow() {
        // Every media message reuses one backend file URL, since only the rows' text is checked.
        val url = backend.url() + "im/file/none"
        // The text row must show the entity unescaped, as say "hi".
        send(1, "say &quot;hi&quot;")
        send(2, "{\"filename\":\"a.m4a\",\"url\":\"$url\",\"time\":3}")
        // A time of 75000 is shown as 01:15 while the audio's 3 is shown as 3'', so the two rows
        // read time in different units.
        send(3, "{\"filename\":\"v.mp4\",\"url\":\"$url\",\"time\":75000,\"width\":320,\"height\":240}")
        send(4, "{\"filename\":\"p.png\",\"url\":\"$url\",\"width\":10,\"height\":10}")
        send(7, "{\"fid\":7,\"nickname\":\"carol\"}")
        send(15, "{\"filename\":\"f.pdf\",\"url\":\"$url\",\"size\":2048}")
        send(10013, "{\"id\":\"88\",\"content\":\"my id\"}")
        send(17, "{\"content\":\"re\",\"message\":{\"uid\":$a,\"nickname\":\"alice\",\"msgtype\":1,\"content\":\"hi\"}}")
        send(18, "{\"duration\":0,\"operuid\":$b}")
        // Nine sends give nine unread, and with the header the list holds ten rows.
        until { IMApp.unreadCount.value == 9 }
        open()
        until { adapter.itemCount == 10 }
        val rows = (0 until 10).map { row(it) }
        // The holder class names, stripped of Message and Holder, show the row each type gets:
        // video (3) shares the Image row, 10013 gets Copy, and 18 gets Voice.
        assertEquals(listOf("Header", "Text", "Audio", "Image", "Image", "Card", "File", "Copy", "Reply", "Voice"),
            rows.map { it.javaClass.simpleName.removePrefix("Message").removeSuffix("Holder") })
        fun text(row: Int, id: Int) = rows[row].itemView.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("say \"hi\"", "3''", "01:15", "carol", "f.pdf", "my id", "re", FUIKit.getString(R.string.areadyCancel)),
            listOf(text(1, R.id.msg_body_tv), text(2, R.id.audio_time_tv), text(3, R.id.video_duration_tv), text(5, R.id.tvName),
                text(6, R.id.file_name_tv), text(7, R.id.msg_body_tv), text(8, R.id.msg_body_tv), text(9, R.id.tvContent)))
    }

    @Test
    fun aFailedFileDownloadCanBeTriedAgain() {
        // The file URL points at a path the test never serves, so the first tap's download ends in
        // the un_download status.
        send(15, "{\"filename\":\"f.pdf\",\"url\":\"${backend.url()}nowhere/f.pdf\",\"size\":2048}")
        until { IMApp.unreadCount.value == 1 }
        open()
        until { adapter.itemCount == 2 }
        val file = row(1).itemView
        fun status() = file.findViewById<TextView>(R.id.file_status_tv).text.toString()
        file.findViewById<View>(R.id.msg_content_fl).performClick()
        until { status() == FUIKit.getString(R.string.un_download) }
        // After that failure a second tap starts the download again and shows downloading at once.
        file.findViewById<View>(R.id.msg_content_fl).performClick()
        assertEquals(FUIKit.getString(R.string.downloading), status())
    }

    @Test
    fun aReusedPictureRowKeepsItsPicture() {
        // A nanoTime suffix keeps these URLs out of the image cache, which keeps entries between
        // tests.
        val img = backend.url() + "img/" + System.nanoTime()
        send(4, "{\"url\":\"$img-1.png\",\"width\":10,\"height\":10}")
        send(4, "{\"url\":\"$img-2.png\",\"width\":10,\"height\":10}")
        until { IMApp.unreadCount.value == 2 }
        open()
        until { adapter.itemCount == 3 }
        // Binding row 2 first loads the second picture into the cache.
        row(2)
        until { LruImageCache.getBitmapByUrl("$img-2.png") != null }
        // the first picture arrives after its row shows the second one
        val picture = row(1).also { adapter.bindViewHolder(it, 2) }.itemView.findViewById<ImageView>(R.id.netImage)
        until { LruImageCache.getBitmapByUrl("$img-1.png") != null }
        // assertSame requires the very bitmap cached for the second URL, not an equal one.
        assertSame(LruImageCache.getBitmapByUrl("$img-2.png"), (picture.drawable as? BitmapDrawable)?.bitmap)
    }
}
