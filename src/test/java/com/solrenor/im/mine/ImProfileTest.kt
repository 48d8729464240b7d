/*
 * Walks the profile and settings screens for a user logged in through StandIn, checking each edit
 * both in the app's UserData and in the backend's user record. The first test chains the nickname,
 * account name, pay password, three ways to set an avatar, the mine tab, cache clearing, the share
 * link, the id copy and the signature. Later steps rely on values set earlier, such as the
 * nickname "Neo" shown on the settings screen and the gallery avatar url compared after the camera
 * step. The second test covers face style, language, search by id, the letter view and the photo
 * pager.
 */
package com.solrenor.im.mine

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.R
import com.solrenor.im.conversion.SearchActivity
import com.solrenor.im.hongbao.PayMdyPwdActivity
import com.solrenor.im.view.LetterView
import com.solrenor.im.view.NetImageView
import com.solrenor.im.view.SearchView
import com.solrenor.lib.FIMManager
import com.solrenor.lib.activity.PhotoPagerActivity
import com.solrenor.lib.data.UserData
import com.solrenor.lib.http.api.Model
import com.solrenor.lib.ui.list.ListItem
import com.solrenor.lib.utils.Global
import com.velvera.live.main.mine.Mine
import com.velvera.net.StandIn
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class ImProfileTest {
    /**
     * A getter, so each use looks the demo user up again in the backend store and sees its latest
     * saved fields; the !! fails the test if that phone number is not there.
     */
    private val demo get() = StandIn.backend.store.byPhone("86", "13800138000")!!

    @Test
    fun userSettings_nickAccountPayPasswordAvatarsQrTabClearShareIdAndSignature() {
        StandIn.connect()
        // Logs in with the hashed password and hands the first result of the login call to
        // UserData, so the screens below start signed in.
        UserData.onLogin(StandIn.first(Model.passwdLogin("13800138000", Global.md5("123456"))))
        val nick = Robolectric.buildActivity(MdyNickActivity::class.java).setup().get()
        nick.findViewById<EditText>(R.id.editText).setText("Neo")
        nick.findViewById<View>(R.id.tvSave).performClick()
        StandIn.until { UserData.getUser()!!.name == "Neo" }
        assertEquals("Neo", demo.nickname)

        val account = Robolectric.buildActivity(MdyAccountActivity::class.java).setup().get()
        account.findViewById<EditText>(R.id.editText).setText("neo01")
        account.findViewById<View>(R.id.tvSave).performClick()
        StandIn.until { account.isFinishing }
        assertEquals("neo01", demo.fname)
        assertEquals("neo01", UserData.getUser()!!.fname)

        val pay = Robolectric.buildActivity(PayMdyPwdActivity::class.java).setup().get()
        pay.findViewById<EditText>(R.id.newPwdEdit).setText("2468")
        pay.findViewById<EditText>(R.id.confirmPwdEdit).setText("2468")
        pay.findViewById<View>(R.id.tvLogin).performClick()
        StandIn.until { pay.isFinishing }
        // The backend keeps the pay password as an md5 hash, so the check hashes the typed digits
        // the same way.
        assertEquals(Global.md5("2468"), demo.payPassword)

        val settings = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        assertEquals("Neo", settings.findViewById<View>(R.id.nickName).findViewById<TextView>(R.id.listEndTitle).text.toString())
        // Each call waits for a SelectHeadDialog that is not the one shown before the tap, so a
        // dialog left from an earlier pick cannot pass; the main looper is idled 50 ms on each
        // check to let the new dialog appear.
        fun pickHead(): Dialog {
            val before = ShadowDialog.getLatestDialog()
            settings.findViewById<View>(R.id.header).performClick()
            StandIn.until {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                ShadowDialog.getLatestDialog().let { it is SelectHeadDialog && it !== before }
            }
            return ShadowDialog.getLatestDialog()
        }
        Mine.item(pickHead().findViewById(R.id.recyclerView), 1).performClick()
        // Picking item 1 sets the avatar to the backend url followed by the second preset head
        // path.
        StandIn.until { demo.headurl == StandIn.backend.url() + StandIn.backend.store.heads[1] }
        shadowOf(settings.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        pickHead().findViewById<View>(R.id.filePhoto).performClick()
        val gallery = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
        val photo = File(settings.cacheDir, "me.png").apply { writeBytes(ByteArray(64)) }
        // The gallery result hands back a 64-byte local file; once it is uploaded, the avatar url
        // points at the backend's im/file/ path.
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        StandIn.until { demo.headurl.contains("im/file/") }
        // Kept to tell the camera upload apart from the gallery one.
        val uploaded = demo.headurl
        // as on a device, the public Pictures folder lies in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        pickHead().findViewById<View>(R.id.takePhoto).performClick()
        val camera = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        assertEquals("content", camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.scheme)
        // The camera result carries no data, so the photo is written by hand to the activity's
        // picFile path, with its folder made first.
        settings.picFile!!.apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(64))
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null)
        StandIn.until { demo.headurl != uploaded }
        settings.findViewById<View>(R.id.qrcode).performClick()
        assertEquals(MQrCodeActivity::class.java.name, Mine.next(settings))

        // A bare FragmentActivity hosts IMMineFragment so the tab is checked apart from Home.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = IMMineFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        assertEquals("Neo", tab.requireView().findViewById<TextView>(R.id.nickName).text.toString())
        // the tab's view dropped and made again, as a pager does, registers for user changes again
        host.supportFragmentManager.beginTransaction().detach(tab).commitNow()
        host.supportFragmentManager.beginTransaction().attach(tab).commitNow()
        tab.requireView().findViewById<View>(R.id.aboat).performClick()
        assertEquals(AboatActivity::class.java.name, Mine.next(host))
        SetChatActivity.start(host)
        assertEquals(SetChatActivity::class.java.name, Mine.next(host))
        val safety = Robolectric.buildActivity(AccountSefyActivity::class.java).setup().get()
        StandIn.until { safety.isSetPwd }
        safety.findViewById<View>(R.id.loginAccountView).performClick()
        assertEquals(LoginAccountActivity::class.java.name, Mine.next(safety))

        // 4096 bytes in the cache dir give a size label other than 0.0Byte; after the confirm
        // dialog's positive button the label is awaited back at 0.0Byte.
        File(host.cacheDir, "chat.bin").writeBytes(ByteArray(4096))
        val clear = Robolectric.buildActivity(ClearActivity::class.java).setup().get()
        val size = clear.findViewById<View>(R.id.accountView).findViewById<TextView>(R.id.listEndTitle)
        assertNotEquals("0.0Byte", size.text.toString())
        clear.findViewById<View>(R.id.accountView).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.until { size.text.toString() == "0.0Byte" }

        val share = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        StandIn.until {
            // The copy tap is repeated on each check until the clipboard holds a clip, so a tap
            // made before the screen is ready does not fail the test.
            share.findViewById<View>(R.id.copyLink).performClick()
            (share.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip != null
        }
        val clip = (share.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // For a fid of 1001 the copied link reads the backend url followed by
        // h5/invitef?code=1001.
        assertEquals("${StandIn.backend.url()}h5/invitef?code=${demo.fid}", clip.getItemAt(0).text.toString())

        val id = Robolectric.buildActivity(MdyIDActivity::class.java).setup().get()
        id.findViewById<View>(R.id.fidText).performClick()
        assertEquals("${demo.fid}", (id.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        val sign = Robolectric.buildActivity(MdySignActivity::class.java).setup().get()
        sign.findViewById<EditText>(R.id.editText).setText("Go team")
        sign.findViewById<View>(R.id.tvSave).performClick()
        // A second sign screen is opened after saving; the wait keeps asking FIMManager for the
        // user's info, sleeping 50 ms each time, until that screen's field shows the saved
        // signature.
        val again = Robolectric.buildActivity(MdySignActivity::class.java).setup().get()
        StandIn.until {
            FIMManager.getInstance().getUserInfo("", demo.uid.toInt(), 0, 0)
            Thread.sleep(50)
            again.findViewById<EditText>(R.id.editText).text.toString() == "Go team"
        }
    }

    @Test
    fun faceStyleLanguageAndTheViews_searchByIdLetterPickPhotoPage() {
        StandIn.connect()
        UserData.onLogin(StandIn.first(Model.passwdLogin("13800138000", Global.md5("123456"))))
        val face = Robolectric.buildActivity(FaceSelectActivity::class.java).setup().get()
        val normal = face.findViewById<ListItem>(R.id.normalView)
        normal.performClick()
        // Choosing the normal face style sets the row's icon to the dy_mo2 image, checked by the
        // resource it was created from.
        assertEquals(R.mipmap.dy_mo2, shadowOf((normal.iconView as ImageView).drawable).createdFromResId)
        val language = Robolectric.buildActivity(MdyLanguageActivity::class.java).setup().get()
        assertEquals(R.mipmap.icon_select_yes, shadowOf((language.findViewById<ListItem>(R.id.accountView).endView as ImageView).drawable).createdFromResId)
        // The first item in the screen's ll_menu finishes the language screen.
        language.window.decorView.findViewById<ViewGroup>(R.id.ll_menu).getChildAt(0).performClick()
        assertTrue(language.isFinishing)

        // This can be any user other than demo; searching by that user's fid should give exactly
        // one result.
        val other = StandIn.backend.store.users.values.first { it.uid != demo.uid }
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search.findViewById<SearchView>(R.id.searchView).editText.setText("${other.fid}")
        StandIn.until { search.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 }

        var letter: String? = null
        // Child 1 carries the second letter, so tapping it reports "B" to the listener.
        val letters = LetterView(search).apply { setData(listOf("A", "B")) }
        letters.setItemClickListener { _, l -> letter = l }
        letters.getChildAt(1).findViewById<View>(R.id.actionLayout).performClick()
        assertEquals("B", letter)

        // The pager gets one url, the first preset head path as stored, without the backend url in
        // front.
        val urls = arrayListOf("${StandIn.backend.store.heads[0]}")
        val pager = Robolectric.buildActivity(PhotoPagerActivity::class.java, Intent().putStringArrayListExtra("urls", urls)).setup().get()
        val page = Mine.item((pager.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView, 0)
        assertTrue(page is NetImageView)
        page.performClick()
        assertTrue(pager.isFinishing)
    }
}
