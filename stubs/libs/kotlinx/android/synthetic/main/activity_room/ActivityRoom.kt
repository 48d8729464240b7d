// Stands in for the Kotlin Android Extensions synthetic view properties of activity_room (the
// kotlin-android-extensions plugin is gone from Kotlin 1.8 on): each id looked up on the activity.
package kotlinx.android.synthetic.main.activity_room

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.velvera.live.R
import com.velvera.live.widget.AdLayout
import com.velvera.live.widget.DanmuLayout
import com.velvera.live.widget.RouterLayout
import com.velvera.player.VideoPlayer

/**
 * Each access runs findViewById again and keeps no cache, unlike Kotlin Android Extensions, whose
 * synthetic properties cached each found view per activity.
 */
val Activity.videoPlayer: VideoPlayer get() = findViewById(R.id.videoPlayer)
val Activity.danmuLayout: DanmuLayout get() = findViewById(R.id.danmuLayout)
val Activity.buttonStarMatch: ImageView get() = findViewById(R.id.buttonStarMatch)
val Activity.shareButton: View get() = findViewById(R.id.shareButton)
val Activity.vpBanner: ViewPager2 get() = findViewById(R.id.vpBanner)
val Activity.bannerTitle: View get() = findViewById(R.id.bannerTitle)
val Activity.rvReward: RecyclerView get() = findViewById(R.id.rvReward)
val Activity.loadingView: View get() = findViewById(R.id.loadingView)
val Activity.tvMarquee: TextView get() = findViewById(R.id.tvMarquee)
val Activity.lvMarquee: View get() = findViewById(R.id.lvMarquee)
val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.routerLayout: RouterLayout get() = findViewById(R.id.routerLayout)
val Activity.ivBackground: View get() = findViewById(R.id.ivBackground)
val Activity.videoLoading: View get() = findViewById(R.id.videoLoading)
val Activity.ivLoadingGif: ImageView get() = findViewById(R.id.ivLoadingGif)
val Activity.rootView: View get() = findViewById(R.id.rootView)
val Activity.tvMatch: TextView get() = findViewById(R.id.tvMatch)
val Activity.ivHome: ImageView get() = findViewById(R.id.ivHome)
val Activity.tvHome: TextView get() = findViewById(R.id.tvHome)
val Activity.ivVisit: ImageView get() = findViewById(R.id.ivVisit)
val Activity.tvVisit: TextView get() = findViewById(R.id.tvVisit)
// The player's own layout uses lvAnchor, imgAnchor, tvAnchorName, tvFansNum and tvChat too: these
// are the room's anchor bar, a direct child of rootView.
val Activity.lvAnchor: ViewGroup
    get() = findViewById<ViewGroup>(R.id.rootView).let { root ->
        (0 until root.childCount).map { root.getChildAt(it) }.first { it.id == R.id.lvAnchor } as ViewGroup
    }
val Activity.roomBg: ImageView get() = findViewById(R.id.roomBg)
val Activity.offlineView: View get() = findViewById(R.id.offlineView)
/**
 * This property and the next three search only inside the lvAnchor child of rootView. So ids with
 * the same name in the player's layout are never matched, which an activity-wide findViewById
 * could have returned first. If rootView has no direct child with the id lvAnchor, first throws
 * NoSuchElementException.
 */
val Activity.imgAnchor: ImageView get() = lvAnchor.findViewById(R.id.imgAnchor)
val Activity.tvAnchorName: TextView get() = lvAnchor.findViewById(R.id.tvAnchorName)
val Activity.tvFansNum: TextView get() = lvAnchor.findViewById(R.id.tvFansNum)
val Activity.tvChat: View get() = lvAnchor.findViewById(R.id.tvChat)
val Activity.tvStatus: TextView get() = findViewById(R.id.tvStatus)
val Activity.tvScore: TextView get() = findViewById(R.id.tvScore)
val Activity.ivVs: View get() = findViewById(R.id.ivVs)
val Activity.lvHeader: View get() = findViewById(R.id.lvHeader)
val Activity.adLayout: AdLayout get() = findViewById(R.id.adLayout)
val Activity.statusBar: View get() = findViewById(R.id.statusBar)
val Activity.playerContainer: View get() = findViewById(R.id.playerContainer)
