// Stands in for the Kotlin Android Extensions synthetic view properties of this layout (the
// kotlin-android-extensions plugin is gone from Kotlin 1.8 on): each id looked up on the fragment's view.
package kotlinx.android.synthetic.main.fragment_match_real_time

import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvera.live.R
import com.velvera.live.widget.StatLineView
import com.velvera.live.widget.StatPieView

/**
 * Like every property in this file, this one calls requireView, which throws IllegalStateException
 * before the fragment's view is created or after it is destroyed. Kotlin Android Extensions looked
 * views up through getView, which gave null in those states, and cached each found view. Here
 * findViewById runs again on every access.
 */
val Fragment.radioGroup: RadioGroup get() = requireView().findViewById(R.id.radioGroup)
val Fragment.left: TextView get() = requireView().findViewById(R.id.left)
val Fragment.right: TextView get() = requireView().findViewById(R.id.right)
val Fragment.imgAd: ImageView get() = requireView().findViewById(R.id.imgAd)
val Fragment.refreshLayout: SwipeRefreshLayout get() = requireView().findViewById(R.id.refreshLayout)
val Fragment.expandButton: View get() = requireView().findViewById(R.id.expandButton)
val Fragment.rvData: RecyclerView get() = requireView().findViewById(R.id.rvData)
val Fragment.tvExpand: TextView get() = requireView().findViewById(R.id.tvExpand)
val Fragment.ivExpand: View get() = requireView().findViewById(R.id.ivExpand)
val Fragment.rvNews: RecyclerView get() = requireView().findViewById(R.id.rvNews)
val Fragment.rvEvent: RecyclerView get() = requireView().findViewById(R.id.rvEvent)
val Fragment.rvIcons: RecyclerView get() = requireView().findViewById(R.id.rvIcons)
val Fragment.pieAttack: StatPieView get() = requireView().findViewById(R.id.pieAttack)
val Fragment.pieDangerousAttack: StatPieView get() = requireView().findViewById(R.id.pieDangerousAttack)
val Fragment.pieBallPossession: StatPieView get() = requireView().findViewById(R.id.pieBallPossession)
val Fragment.lineSheZheng: StatLineView get() = requireView().findViewById(R.id.lineSheZheng)
val Fragment.lineShePian: StatLineView get() = requireView().findViewById(R.id.lineShePian)
val Fragment.tvHome: TextView get() = requireView().findViewById(R.id.tvHome)
val Fragment.tvVisit: TextView get() = requireView().findViewById(R.id.tvVisit)
val Fragment.tvAttackHome: TextView get() = requireView().findViewById(R.id.tvAttackHome)
val Fragment.tvAttackVisit: TextView get() = requireView().findViewById(R.id.tvAttackVisit)
val Fragment.tvDangerousAttackHome: TextView get() = requireView().findViewById(R.id.tvDangerousAttackHome)
val Fragment.tvDangerousAttackVisit: TextView get() = requireView().findViewById(R.id.tvDangerousAttackVisit)
val Fragment.tvBallPossessionHome: TextView get() = requireView().findViewById(R.id.tvBallPossessionHome)
val Fragment.tvBallPossessionVisit: TextView get() = requireView().findViewById(R.id.tvBallPossessionVisit)
val Fragment.tvHuangPaiHome: TextView get() = requireView().findViewById(R.id.tvHuangPaiHome)
val Fragment.tvHuangPaiVisit: TextView get() = requireView().findViewById(R.id.tvHuangPaiVisit)
val Fragment.tvHongPaiHome: TextView get() = requireView().findViewById(R.id.tvHongPaiHome)
val Fragment.tvHongPaiVisit: TextView get() = requireView().findViewById(R.id.tvHongPaiVisit)
val Fragment.tvJiaoQiuHome: TextView get() = requireView().findViewById(R.id.tvJiaoQiuHome)
val Fragment.tvJiaoQiuVisit: TextView get() = requireView().findViewById(R.id.tvJiaoQiuVisit)
val Fragment.tvSheZhengHome: TextView get() = requireView().findViewById(R.id.tvSheZhengHome)
val Fragment.tvSheZhengVisit: TextView get() = requireView().findViewById(R.id.tvSheZhengVisit)
val Fragment.tvShePianHome: TextView get() = requireView().findViewById(R.id.tvShePianHome)
val Fragment.tvShePianVisit: TextView get() = requireView().findViewById(R.id.tvShePianVisit)
