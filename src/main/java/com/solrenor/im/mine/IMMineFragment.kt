/*
 * Builds the profile tab, where taps on the settings icon, the about row, the user info block and
 * the avatar go to UserSettingActivity, AboatActivity or LoginActivity depending on login state.
 * refresh fills in the avatar, nickname and ID text; it runs when the view is created, on every
 * resume and on each UserChangeEvent from EventBus. The fragment registers with EventBus after the
 * first refresh in onContentViewCreated and unregisters in onDestroyView. This ties the
 * subscription to the view's lifetime, so events that arrive after the view is gone never reach
 * refresh, whose requireView calls need a view.
 */
package com.solrenor.im.mine

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.solrenor.R
import com.solrenor.im.login.LoginActivity
import com.solrenor.lib.FUIKit
import com.solrenor.lib.data.UserData
import com.solrenor.lib.event.UserChangeEvent
import com.solrenor.lib.ui.gatherimage.UserIconView
import com.solrenor.lib.ui.list.ListItem
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.vm.DefaultViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class IMMineFragment : BaseFragment<DefaultViewModel>() {

    override fun getContentLayout(): Int = R.layout.fragment_fr_mine

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)

        requireView().findViewById<ImageView>(R.id.setting).setOnClickListener {
            UserSettingActivity.start(context)
        }
        requireView().findViewById<ListItem>(R.id.aboat).setOnClickListener {
            AboatActivity.start(context)
        }
        requireView().findViewById<LinearLayout>(R.id.userInfo).setOnClickListener {
            if (UserData.isLogin()) {
                UserSettingActivity.start(context)
            } else {
                LoginActivity.start(context)
            }
        }

        requireView().findViewById<UserIconView>(R.id.header).setOnClickListener {
            if (UserData.isLogin()) {
                val user = UserData.getUser()
                // For a logged-in user with no user record or no head URL, tapping the avatar does
                // nothing.
                if (user != null && user.headurl != null) {
                    UserSettingActivity.start(context)
                }
            } else {
                LoginActivity.start(context)
            }
        }
        refresh()
        requireView().findViewById<ListItem>(R.id.aboat)
            .setEndTitle("Version:${FUIKit.version}")
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Events keep being received until the fragment's view is destroyed, not just paused.
        EventBus.getDefault().unregister(this)
    }

    private fun refresh() {
        requireView().findViewById<UserIconView>(R.id.header)
            .setIconUrl(UserData.getUser()?.headurl)
        if (UserData.isLogin()) {
            UserData.getUser()?.let {
                requireView().findViewById<TextView>(R.id.nickName).text = it.name
                requireView().findViewById<TextView>(R.id.fidText).text =
                    "${getString(R.string.setID)}: ${it.fid}"
            }
        } else {
            // When logged out, the ID line still reads the stored user's fid, while the nickname
            // shows the login prompt.
            requireView().findViewById<TextView>(R.id.fidText).text =
                "${getString(R.string.setID)}: ${UserData.getUser()?.fid}"
            requireView().findViewById<TextView>(R.id.nickName).text =
                getString(R.string.clickLogin)
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChangeEvent(event: UserChangeEvent) {
        refresh()
    }
}
