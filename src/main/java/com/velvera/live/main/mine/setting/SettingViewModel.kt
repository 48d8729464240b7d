/*
 * Measures and empties Global.cacheFileDir through the rx helper and posts byte counts to
 * cacheSize for the screen to observe. clearCache reads the last measured size to skip needless
 * work, and after deleting it calls getCacheSize again so the shown size updates.
 */
package com.velvera.live.main.mine.setting

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.velvera.base.model.DefaultModel
import com.velvera.base.util.Global
import com.velvera.base.util.rx
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.R

import rx.Observer

class SettingViewModel: BaseViewModel<DefaultModel>() {
    /**
     * Stays null until the first measurement succeeds.
     */
    val cacheSize: MutableLiveData<Long> by lazy {
        MutableLiveData<Long>()
    }

    /**
     * 获取缓存文件大小
     */
    fun getCacheSize() {
        // The lambda receives the directory passed as the first argument; errors are ignored, so
        // cacheSize keeps its last value.
        rx(Global.cacheFileDir, {
            FileUtils.getLength(it)
        }, object : Observer<Long> {
            override fun onCompleted() {

            }

            override fun onError(e: Throwable?) {

            }

            override fun onNext(t: Long?) {
                cacheSize.value = t
            }
        })
    }

    /**
     * 清除缓存
     */
    fun clearCache() {
        // A measured 0 shows a nothing-to-clear toast and stops; a null size (not yet measured)
        // does not stop, so deletion runs.
        if (cacheSize.value?.let { it <= 0L } == true) {
            ToastUtils.showShort(R.string.noNeedClear)
            return
        }
        // The empty-string input is not used by the lambda; onNext shows success whatever Boolean
        // deleteAllInDir returns, then re-measures.
        rx("", {
            FileUtils.deleteAllInDir(Global.cacheFileDir)
        }, object : Observer<Boolean> {
            override fun onCompleted() {

            }

            override fun onError(e: Throwable?) {

            }

            override fun onNext(t: Boolean?) {
                ToastUtils.showShort(R.string.cacheClearSucc)
                getCacheSize()
            }
        })
    }
}
