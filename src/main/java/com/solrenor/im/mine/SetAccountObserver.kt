/*
 * Handles the server reply to setting an account name for MdyAccountActivity. When ret is 0 it
 * stores the account as the cached user's fname and closes the activity; otherwise it shows a
 * toast and leaves the activity open.
 */
package com.solrenor.im.mine

import com.solrenor.R
import com.solrenor.lib.data.HttpData
import com.solrenor.lib.data.UserData
import com.solrenor.lib.utils.ToastUtil

import rx.Observer

class SetAccountObserver(private val account: String, private val activity: MdyAccountActivity) :
    Observer<HttpData<Int>> {
    override fun onError(e: Throwable) {
        ToastUtil.toastShortMessage(R.string.netError)
    }

    override fun onNext(t: HttpData<Int>?) {
        // A null reply counts as failure, since a null ret never equals 0.
        if (t?.ret == 0) {
            UserData.getUser()?.fname = account
            activity.finish()
        } else {
            ToastUtil.toastShortMessage(R.string.accountEmpty)
        }
    }

    override fun onCompleted() {
    }

    companion object {
        const val RESULT_CODE_ACCOUNT = 128533166
    }
}
