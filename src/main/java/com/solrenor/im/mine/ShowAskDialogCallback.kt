package com.solrenor.im.mine

import android.content.Context
import com.solrenor.R
import com.solrenor.im.common.NAskDialog
import com.solrenor.im.util.DataCleanManager
import com.solrenor.lib.utils.ToastUtil

/** Clears the caches once the user confirms, then shows the new size on the clear screen. */
class ShowAskDialogCallback(private val context: Context, private val activity: ClearActivity) : NAskDialog.Callback {
    override fun onPositive() {
        DataCleanManager.clearAllCache(context)
        activity.refresh()
        ToastUtil.toastShortMessage(R.string.cacheCLearSuccess)
    }
}
