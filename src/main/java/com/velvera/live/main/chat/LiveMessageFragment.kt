/*
 * Hosts the IM library's MessageFragment and adds two controls to it. One toggles between batch
 * edit and normal mode. The other asks for the next unread conversation by posting a
 * MessagePointEvent on the EventBus.
 */
package com.velvera.live.main.chat

import android.view.View
import android.widget.TextView
import com.solrenor.im.conversion.MessageFragment
import com.solrenor.lib.event.MessagePointEvent
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import org.greenrobot.eventbus.EventBus

/**
 * The conversations page of the app: the IM conversation list, with batch edit (edit, done) and a
 * jump to the next unread chat.
 */
class LiveMessageFragment : BaseFragment<DefaultViewModel>() {

    /**
     * True while the list is in batch edit. Each tap flips it, and the label then names the action
     * the next tap will take.
     */
    private var editing = false

    override fun getContentLayout() = R.layout.fragment_live_message

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        // The child is added only when none exists, so a child the manager restored after
        // recreation is reused rather than doubled. commitNow makes it findable on the next line.
        if (childFragmentManager.findFragmentById(R.id.container) == null) {
            childFragmentManager.beginTransaction().add(R.id.container, MessageFragment()).commitNow()
        }
        val messages = childFragmentManager.findFragmentById(R.id.container) as MessageFragment
        view.findViewById<TextView>(R.id.tvEditMessage).setOnClickListener {
            editing = !editing
            if (editing) messages.onMessageEdit() else messages.onFinishMessageEdit()
            (it as TextView).setText(if (editing) R.string.finishAll else R.string.label_edit)
        }
        view.findViewById<View>(R.id.tvNextUnread).setOnClickListener { EventBus.getDefault().post(MessagePointEvent()) }
    }
}
