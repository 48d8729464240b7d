package com.velvera.live.common

import com.velvera.base.net.SubscribeCallback
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.Model
import com.velvera.live.api.Model.unwrap
import com.velvera.live.entity.Match
import com.velvera.live.entity.User

/** A view model whose screen stars (follows) matches. */
interface SubscribeMatchViewModel {
    fun getViewModel(): BaseViewModel<*>

    fun starMatch(m: Match) = star(m, true)

    fun unStarMatch(m: Match) = star(m, false)

    /**
     * Stars or unstars on the server; on success the follow list changes, then the user's data is
     * reloaded, which is what screens listen to for redrawing their star icons.
     */
    private fun star(m: Match, on: Boolean) {
        if (!GlobalViewModel.checkLogin()) return
        val call = if (on) Model.api.focusMatch(User.token, m.id) else Model.api.unFocusMatch(User.token, m.id)
        call.unwrap().subscribe(object : SubscribeCallback<Boolean>(getViewModel()) {
            override fun onSuccess(t: Boolean) {
                GlobalViewModel.focusVersion++
                GlobalViewModel.focusMatch.removeAll { it.id == m.id }
                if (on) GlobalViewModel.focusMatch.add(m)
                GlobalViewModel.focusMatchChanged.value = true
                GlobalViewModel.getUserInfo()
            }
        })
    }
}
