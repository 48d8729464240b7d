package com.velvera.live.common

import com.velvera.base.vm.BaseViewModel

/**
 * A view model that lists anchors or live rooms; adapters reach the view model behind it.
 */
interface SubscribeAnchorViewModel {
    fun getViewModel(): BaseViewModel<*>
}
