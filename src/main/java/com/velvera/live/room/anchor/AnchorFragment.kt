/*
 * Shows an anchor's profile card inside a live room and lets the viewer open a private chat with
 * the anchor or follow and unfollow them. Either factory copies the same six fields from a
 * RoomInfo or a Match into the fragment's arguments, and lazy properties read them back when the
 * view is built. The follow button calls viewModel.starAnchor. The button's label, colours and
 * plus icon come from GlobalViewModel.isStar and are redrawn once at creation and again whenever
 * GlobalViewModel.starAnchor emits.
 */
package com.velvera.live.room.anchor

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solrenor.im.chat.ChatActivity
import com.solrenor.im.login.LoginActivity
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.solrenor.lib.data.UserData
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.net.SubscribeCallback
import com.velvera.base.util.ImageLoadUtil
import com.velvera.base.util.getColor
import com.velvera.base.util.getDimen
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.common.AskDialog
import com.velvera.live.entity.Match
import com.velvera.live.entity.Msg
import com.velvera.live.entity.RoomInfo
import com.velvera.live.entity.User

class AnchorFragment : BaseFragment<AnchorViewModel>() {
    companion object {
        /**
         * Both factories write identical keys, so the lazy readers below behave the same whichever
         * source built the fragment.
         */
        fun newInstance(roomInfo: RoomInfo) = AnchorFragment().apply {
            arguments = Bundle().apply {
                putString("portrait", roomInfo.portrait)
                putString("nickname", roomInfo.nickname)
                putString("liveTrailer", roomInfo.liveTrailer)
                putInt("fansNumber", roomInfo.fansNumber)
                putLong("free_id", roomInfo.free_id)
                putLong("userId", roomInfo.userId)
            }
        }

        fun newInstance(match: Match) = AnchorFragment().apply {
            arguments = Bundle().apply {
                putString("portrait", match.portrait)
                putString("nickname", match.nickname)
                putString("liveTrailer", match.liveTrailer)
                putInt("fansNumber", match.fansNumber)
                putLong("free_id", match.free_id)
                putLong("userId", match.userId)
            }
        }
    }

    /**
     * Each value is read from arguments on first access and is null only when arguments are
     * absent, since a Bundle reads a missing Int or Long key back as 0.
     */
    private val portrait: String? by lazy { arguments?.getString("portrait") }
    val fansNumber: Int? by lazy { arguments?.getInt("fansNumber") }
    private val nickname: String? by lazy { arguments?.getString("nickname") }
    private val liveTrailer: String? by lazy { arguments?.getString("liveTrailer") }
    private val free_id: Long? by lazy { arguments?.getLong("free_id") }
    val userId: Long? by lazy { arguments?.getLong("userId") }


    override fun getContentLayout(): Int {
        return R.layout.fragment_living_anchor_info
    }

    @SuppressLint("SetTextI18n")
    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        ImageLoadUtil.loadRoundImage(
            requireView().findViewById(R.id.ivPortrait),
            portrait, getDimen(R.dimen.dp32)
        )
        requireView().findViewById<TextView>(R.id.tvName).text = nickname
        // With a count of 120 this gives "120 " followed by the fansNum string, and a null count
        // prints as "null".
        requireView().findViewById<TextView>(R.id.tvFansLabel).text =
            "$fansNumber " + getString(R.string.fansNum)
        // A null or empty trailer leaves tvSign with whatever text the layout gives it.
        liveTrailer?.let {
            if (it.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvSign).text = liveTrailer
            }
        }
        // Private chat is only offered when the server config enables it
        requireView().findViewById<TextView>(R.id.buttonChat).visibility =
            if (GlobalViewModel.serverConfig.value?.isHasPrivate == 1)
                View.VISIBLE
            else
                View.GONE
        requireView().findViewById<TextView>(R.id.buttonChat).setOnClickListener {
            if (free_id != null) {
                // Login is checked only once free_id is present, and a false checkLogin simply
                // ends the click.
                if (!GlobalViewModel.checkLogin()) {
                    return@setOnClickListener
                }
                // The chat key pairs the anchor's free_id with the current user's uid, and user
                // info for free_id is requested right after the chat screen is started.
                val chatKey = FUIKit.createChatKey(free_id!!, UserData.getUid())
                ChatActivity.chat(it.context, chatKey, nickname, false)
                FIMManager.getInstance().getUserInfo("", free_id!!.toInt(), 0, 0)
            }
        }
        requireView().findViewById<TextView>(R.id.starButton).setOnClickListener {
            // A guest is sent to login and the follow state is left unchanged.
            if (!User.isLogin()) {
                LoginActivity.start(it.context)
                return@setOnClickListener
            }
            // The same starAnchor call serves both directions. Only the followed state read here
            // decides whether the user must confirm first and which toast follows: unfollowing
            // waits for the dialog, following runs at once.
            if (GlobalViewModel.isStar("$userId")) {
                AskDialog.askUnsubscribeAnchor(it.context, object : AskDialog.Callback {
                    override fun onUnsubscribe() {
                        // If starAnchor returns null, no request is subscribed and no toast or
                        // update happens.
                        this@AnchorFragment.viewModel.starAnchor("$userId")
                            ?.subscribe(object : SubscribeCallback<Msg>(viewModel) {
                                override fun onSuccess(t: Msg?) {
                                    viewModel.toastContainer.toastLiveData.postValue(getString(R.string.unsubscribe_success))
                                    // The id is posted as a string in the same "$userId" form that
                                    // isStar is given, so with no arguments it is the text "null".
                                    viewModel.starAnchorLiveData.value = "$userId"
                                }
                            })
                    }
                })
            } else {
                viewModel.starAnchor("$userId")?.subscribe(object : SubscribeCallback<Msg>(viewModel) {
                    override fun onSuccess(t: Msg?) {
                        viewModel.toastContainer.toastLiveData.postValue(getString(R.string.subscribe_success))
                        viewModel.starAnchorLiveData.value = "$userId"
                    }
                })
            }
        }
        // The view is the lifecycle owner, so the button is re-rendered on every global star
        // change while the view lives.
        GlobalViewModel.starAnchor.observe(viewLifecycleOwner) {
            setSubscribed()
        }
        // The observer may not fire until the first change, so the button is drawn here once to
        // match the current state.
        setSubscribed()

    }

    /**
     * Both branches set text, colour, background and icon, so each call fully replaces the
     * previous look. A followed anchor shows unsubscribe on the _878787 background with the plus
     * icon hidden.
     */
    private fun setSubscribed() {
        if (GlobalViewModel.isStar("$userId")) {
            requireView().findViewById<TextView>(R.id.starButton).setText(R.string.unsubscribe)
            requireView().findViewById<TextView>(R.id.starButton)
                .setTextColor(getColor(R.color.white))
            requireView().findViewById<LinearLayout>(R.id.lvFocus)
                .setBackgroundColor(getColor(R.color._878787))
            requireView().findViewById<ImageView>(R.id.imageAdd).gone()
        } else {
            requireView().findViewById<TextView>(R.id.starButton).setText(R.string.subscribe)
            requireView().findViewById<TextView>(R.id.starButton)
                .setTextColor(getColor(R.color.white))
            requireView().findViewById<LinearLayout>(R.id.lvFocus)
                .setBackgroundColor(getColor(R.color.colorHome))
            requireView().findViewById<ImageView>(R.id.imageAdd).visible()
        }
    }
}
