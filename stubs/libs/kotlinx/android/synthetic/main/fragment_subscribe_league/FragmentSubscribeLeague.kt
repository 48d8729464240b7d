// Stands in for the Kotlin Android Extensions synthetic view properties of this layout (the
// kotlin-android-extensions plugin is gone from Kotlin 1.8 on): each id looked up on the fragment's view.
package kotlinx.android.synthetic.main.fragment_subscribe_league

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvera.live.R

val Fragment.refreshLayout: SwipeRefreshLayout get() = requireView().findViewById(R.id.refreshLayout)
val Fragment.rvLeague: RecyclerView get() = requireView().findViewById(R.id.rvLeague)
val Fragment.rvMatch: RecyclerView get() = requireView().findViewById(R.id.rvMatch)
val Fragment.rvTodayMatch: RecyclerView get() = requireView().findViewById(R.id.rvTodayMatch)
val Fragment.tvNoMatch: View get() = requireView().findViewById(R.id.tvNoMatch)
val Fragment.tvDate: TextView get() = requireView().findViewById(R.id.tvDate)
val Fragment.tvNotLogin: TextView get() = requireView().findViewById(R.id.tvNotLogin)
val Fragment.changeButton: View get() = requireView().findViewById(R.id.changeButton)
val Fragment.loginButton: View get() = requireView().findViewById(R.id.loginButton)
val Fragment.notLoginView: View get() = requireView().findViewById(R.id.notLoginView)
val Fragment.mySubscribe: View get() = requireView().findViewById(R.id.mySubscribe)
val Fragment.tvCount: TextView get() = requireView().findViewById(R.id.tvCount)
