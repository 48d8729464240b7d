package com.velvera.live.main.mine.verify

import androidx.lifecycle.MutableLiveData
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.MineApi
import com.velvera.live.api.Model
import com.velvera.live.api.call
import com.velvera.live.entity.User

/** The real-name check: an SMS code to the user's phone, then name and ID number with the code. */
class VerifyViewModel : BaseViewModel<Model>() {

    /** Emits each time a code was sent. */
    val getSmsCodeSuccess = MutableLiveData<Boolean>()

    val success = MutableLiveData<Boolean?>()

    fun getSmsCode(phone: String?) {
        MineApi.api.sms(phone).call { getSmsCodeSuccess.value = true }
    }

    fun verify(idNo: String, name: String, code: String) {
        MineApi.api.realName(User.token, idNo, name, code).call { success.value = it }
    }
}
