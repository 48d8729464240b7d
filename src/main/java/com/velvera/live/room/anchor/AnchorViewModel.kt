package com.velvera.live.room.anchor

import androidx.lifecycle.MutableLiveData
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.RoomModel
import com.velvera.live.entity.Msg
import com.velvera.live.entity.User
import rx.Observable

class AnchorViewModel : BaseViewModel<RoomModel>() {

    /** the id of the anchor whose follow changed */
    val starAnchorLiveData = MutableLiveData<String>()

    /**
     * Follows the anchor, or unfollows one already followed, and keeps GlobalViewModel.starAnchor
     * in step; null without a login.
     */
    fun starAnchor(userId: String): Observable<Msg>? {
        if (!User.isLogin()) return null
        val follow = !GlobalViewModel.isStar(userId)
        return model.follow(userId, follow).map {
            val others = GlobalViewModel.starAnchor.value.orEmpty() - userId
            GlobalViewModel.starAnchor.value = if (follow) others + userId else others
            Msg()
        }
    }
}
