/*
 * Adds a host ranking list to the friend screen. The list's adapter is fed by
 * GlobalViewModel.hostRanking for as long as the view exists. On each resume the server config
 * decides the list's fate: it is shown and a ranking fetch is requested only when showAds() is
 * true, and it is hidden otherwise or when the config is null.
 */
package com.velvera.live.main.friends

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.im.friends.GoodFriendFragment
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.main.home.HomeRankHostAdapter

/**
 * 好友
 *
 */
class LiveFriendsFragment : GoodFriendFragment() {

  private val lvAnchor: View by lazy {
    findViewById<View>(R.id.lvAnchor)
  }

  override fun onContentViewCreated(view: View) {
    super.onContentViewCreated(view)
    val ranking = HomeRankHostAdapter()
    (lvAnchor as RecyclerView).adapter = ranking
    // Observing with viewLifecycleOwner stops updates once the view is destroyed.
    GlobalViewModel.hostRanking.observe(viewLifecycleOwner) { ranking.data = it }
  }

  override fun onResume() {
    super.onResume()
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
