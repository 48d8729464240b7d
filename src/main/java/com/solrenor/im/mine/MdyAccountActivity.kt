/*
 * Edits the account name. The field starts with the current fname, and an empty trimmed entry is
 * refused. Otherwise setFName is sent with the trimmed name. The response goes to
 * SetAccountObserver along with the name and this activity, so what happens after the request is
 * up to that observer.
 */
package com.solrenor.im.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.solrenor.R
import com.solrenor.lib.data.HttpData
import com.solrenor.lib.data.UserData
import com.solrenor.lib.http.api.Model
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import rx.Observable

/** The account name, another name to log in with; SetAccountObserver takes the answer. */
class MdyAccountActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MdyAccountActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_mdy_text)
        val editText = findViewById<EditText>(R.id.editText)
        editText.setText(UserData.getUser()?.fname)
        findViewById<View>(R.id.tvSave).setOnClickListener {
            // Trimmed, so an entry of only spaces counts as empty.
            val account = editText.text.toString().trim()
            if (account.isEmpty()) {
                ToastUtil.toastShortMessage(R.string.accountEmpty)
                return@setOnClickListener
            }
            // The cast narrows setFName's result to the element type SetAccountObserver takes; it
            // is unchecked at runtime.
            @Suppress("UNCHECKED_CAST")
            (Model.setFName(mutableMapOf("fname" to account)) as Observable<HttpData<Int>>)
                .subscribe(SetAccountObserver(account, this))
        }
    }
}
