/*
 * Profile screen that shows the user's fid, nickname and avatar, and opens the matching editor
 * screen when a row is tapped. Tapping the avatar row loads the default heads, then shows
 * SelectHeadDialog, which offers a preset head, a gallery pick or a camera capture. Gallery and
 * camera results come back through onActivityResult, told apart by request code, and the image URI
 * goes to FIMManager.uploadFile. picFile carries the camera target from takePhoto to
 * onActivityResult. A UserChangeEvent re-runs refresh so the rows reflect the latest UserData.
 */
package com.solrenor.im.mine

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.solrenor.R
import com.solrenor.im.hongbao.PayMdyPwdActivity
import com.solrenor.im.login.LoginActivity
import com.solrenor.lib.BackgroundTasks
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.HeadList
import com.solrenor.lib.data.UserData
import com.solrenor.lib.event.UserChangeEvent
import com.solrenor.lib.http.HttpLaunch
import com.solrenor.lib.http.api.been.UpLoadBean
import com.solrenor.lib.ui.list.ListItem
import com.solrenor.lib.utils.PermissionUtils
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.getDimen
import com.velvera.base.vm.DefaultViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observer
import java.io.File
import java.io.IOException

class UserSettingActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(context: Context?) {
            if (context != null) {
                val intent = Intent(context, UserSettingActivity::class.java)
                // The NEW_TASK flag lets callers pass a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    /**
     * 1013 marks a gallery pick and 1014 a camera capture when results arrive in onActivityResult.
     */
    private val REQUEST_CODE_PHOTO = 1013
    private val REQUEST_CODE_IMAGE = 1014
    /**
     * Set by takePhoto and read when the camera result returns; it stays null until a capture is
     * started.
     */
    var picFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_userinfo)
        findViewById<ListItem>(R.id.header).setOnClickListener {
            showSelectDialog()
        }
        findViewById<ListItem>(R.id.nickName).setOnClickListener {
            MdyNickActivity.start(it.context)
        }
        findViewById<ListItem>(R.id.fidText).setOnClickListener {
            MdyIDActivity.start(it.context)
        }
        findViewById<ListItem>(R.id.mdyPayPass).setOnClickListener {
            PayMdyPwdActivity.start(it.context)
        }
        findViewById<ListItem>(R.id.qrcode).setOnClickListener {
            // The QR screen needs a logged-in user, so a guest is sent to login instead.
            if (UserData.isLogin()) {
                MQrCodeActivity.start(it.context)
            } else {
                LoginActivity.start(it.context)
            }
        }
        findViewById<ListItem>(R.id.personSign).setOnClickListener {
            MdySignActivity.start(it.context)
        }
        // Registered before the first refresh and unregistered in onDestroy.
        EventBus.getDefault().register(this)
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun showSelectDialog() {
        // Both outcomes show the dialog after a 100 ms post; on error an empty list is passed, so
        // the dialog still opens with no preset heads.
        UserData.getDefaultHeads().subscribe(object : Observer<HeadList?> {
            override fun onCompleted() {

            }

            override fun onError(e: Throwable?) {
                BackgroundTasks.getInstance().postDelayed({
                    showDialog(ArrayList())
                }, 100)
            }

            override fun onNext(t: HeadList?) {
                val data = t?.data
                BackgroundTasks.getInstance().postDelayed({
                    showDialog(data)
                }, 100)
            }

        })
    }

    private fun showDialog(data: ArrayList<String>?) {
        // The delayed post can run after the activity has been destroyed, so this guard skips
        // showing a dialog on a dead window.
        if (isDestroyed) {
            return
        }
        SelectHeadDialog.show(this, data, object : SelectHeadDialog.Callback {
            override fun onFilePhoto() {
                selectPhoto()
            }

            override fun onTakePhoto() {
                takePhoto()
            }

            override fun onSelectPhoto(img: String) {
                // A preset head is set by its URL directly, with no upload.
                FIMManager.getInstance().setHeadUrl(img)
            }

        })
    }

    private fun takePhoto() {
        // The capture starts only when checkPermission returns true.
        if (PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            try {
                picFile = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                )
                // The file is named by the current millisecond time, for example
                // 1234567890123.jpg, in the public Pictures directory, and it is created empty up
                // front.
                picFile = File(picFile, "${System.currentTimeMillis()}.jpg")
                picFile?.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The camera writes into picFile through a content URI whose authority is the package
            // name plus ".fileprovider". The write-grant flag lets the camera app write to that
            // URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", picFile!!))
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(intent, REQUEST_CODE_IMAGE)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChangeEvent(event: UserChangeEvent) {
        refresh()
    }

    private fun refresh() {
        // The values are re-read from UserData on every call, so a UserChangeEvent shows the
        // current fid, name and avatar.
        findViewById<ListItem>(R.id.fidText).setEndTitle("${UserData.getUser()?.fid}")
        findViewById<ListItem>(R.id.nickName).setEndTitle(UserData.getUser()?.name)
        // Resizes the avatar end view to a dp35 square. The params are assigned back so the new
        // size takes effect.
        findViewById<ListItem>(R.id.header).endView.layoutParams.let {
            it.width = getDimen(R.dimen.dp35)
            it.height = getDimen(R.dimen.dp35)
            findViewById<ListItem>(R.id.header).endView.layoutParams = it
        }
        findViewById<ListItem>(R.id.header).setEndImage(
            UserData.getUser()?.headurl,
            getDimen(R.dimen.dp17)
        )
    }

    private fun selectPhoto() {
        if (isDestroyed) {
            return
        }
        if (PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Limits the picker to images that can be opened as a stream.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(intent, REQUEST_CODE_PHOTO)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println("=============>$requestCode======>$requestCode")
        // A gallery pick delivers its URI in data.data; a cancelled pick gives null data, so
        // nothing is uploaded.
        if (requestCode == REQUEST_CODE_PHOTO) {
            if (data != null) {
                val uri = data.data
                if (uri != null) {
                    uploadHeadImg(uri)
                }
            }
        } else if (requestCode == REQUEST_CODE_IMAGE && picFile != null) {
            // resultCode is not checked here. Because the file was created empty, a size of 0
            // means the camera wrote nothing, and the upload is skipped.
            if (HttpLaunch.getFileSize(picFile) > 0) {
                val uri = Uri.fromFile(picFile)
                uploadHeadImg(uri)
            }
        }
    }

    private fun uploadHeadImg(uri: Uri) {
        // Subscribing starts the upload, which is skipped when uploadFile returns null. Every
        // callback is empty, so this method changes nothing on screen.
        FIMManager.getInstance().uploadFile(uri)
            ?.subscribe(object : Observer<UpLoadBean?> {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable?) {

                }

                override fun onNext(t: UpLoadBean?) {

                }
            })
    }
}
