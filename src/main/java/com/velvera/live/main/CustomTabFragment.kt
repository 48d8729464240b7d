/*
 * Hosts a LiveMessageFragment in the fragment_container layout and swaps in a new instance
 * whenever customTab changes. The server config LiveData feeds customTab, and the created flag
 * makes update() do nothing before the view exists or after it is destroyed.
 */
package com.velvera.live.main

import android.view.View
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.main.chat.LiveMessageFragment

class CustomTabFragment : BaseFragment<DefaultViewModel>() {
    /**
     * Falls back to 1 when the config or its customTab is null; the setter calls update() only on
     * a real change, so repeated equal values don't rebuild the child.
     */
    var customTab: Int = (GlobalViewModel.serverConfig.value?.customTab?:1)
        set(value) {
            if (field != value) {
                field = value
                update()
            }
        }

    override fun getContentLayout() = R.layout.fragment_container

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        GlobalViewModel.serverConfig.observe(viewLifecycleOwner) {
            customTab = it?.customTab?:1
        }
        // created is set before update() so that the first child is attached here; later config
        // changes reach update() through the setter.
        created = true
        update()
    }

    override fun onDestroyView() {
        created = false
        super.onDestroyView()
    }

    var created = false

    private fun update() {
        if (created) {
            val fragment = LiveMessageFragment()
            // The new fragment replaces the old one at once, not later, even if the state is
            // already saved.
            childFragmentManager.beginTransaction().replace(
                R.id.container,
                fragment
            ).commitNowAllowingStateLoss()
        }
    }
}
