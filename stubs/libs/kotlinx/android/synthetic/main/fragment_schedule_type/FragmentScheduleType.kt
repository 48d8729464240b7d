// Stands in for the Kotlin Android Extensions synthetic view properties of this layout (the
// kotlin-android-extensions plugin is gone from Kotlin 1.8 on): each id looked up on the fragment's view.
package kotlinx.android.synthetic.main.fragment_schedule_type

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvera.live.R

val Fragment.viewPager: ViewPager get() = requireView().findViewById(R.id.viewPager)
val Fragment.tabLayout: TabLayout get() = requireView().findViewById(R.id.tabLayout)
