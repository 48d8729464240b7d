package com.velvera.live.main.chat

import android.view.View
import com.solrenor.im.conversion.MessageFragment
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R

/**
 * The conversations page of the app: the IM conversation list.
 */
class LiveMessageFragment : BaseFragment<DefaultViewModel>() {

    override fun getContentLayout() = R.layout.fragment_container

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        if (childFragmentManager.findFragmentById(R.id.container) == null) {
            childFragmentManager.beginTransaction().add(R.id.container, MessageFragment()).commitNow()
        }
    }
}
