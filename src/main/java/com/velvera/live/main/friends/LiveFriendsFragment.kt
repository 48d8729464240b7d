package com.velvera.live.main.friends

import android.view.View
import com.solrenor.im.friends.GoodFriendFragment
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel

/**
 * 好友
 *
 */
class LiveFriendsFragment : GoodFriendFragment() {

  private val lvAnchor: View by lazy {
    findViewById<View>(R.id.lvAnchor)
  }

  override fun onResume() {
    super.onResume()
    // A missing config hides the anchor view just like showAds() false; the ranking list is
    // fetched only when ads show.
    GlobalViewModel.getServerConfig().observe(this) {
      if (it != null) {
        if (it.showAds()) {
          lvAnchor.visible()
          GlobalViewModel.hostRankingList()
        } else {
          lvAnchor.gone()
        }
      } else {
        lvAnchor.gone()
      }
    }
  }
}
