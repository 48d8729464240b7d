// Stands in for the removed Kotlin Android Extensions synthetics (kotlin-android-extensions, gone
// from Kotlin 1.8 on): the views of activity_main that `import kotlinx.android.synthetic.main.activity_main.*`
// names.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import com.google.android.material.tabs.TabLayout
import com.velvera.base.widget.DisableScrollViewPager
import com.velvera.live.R
import com.velvera.live.widget.FloatWelfare

val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.viewPager: DisableScrollViewPager get() = findViewById(R.id.viewPager)
val Activity.welfareInvite: FloatWelfare get() = findViewById(R.id.welfareInvite)
val Activity.cbSelectAll: CheckBox get() = findViewById(R.id.cbSelectAll)
val Activity.tvAllRead: View get() = findViewById(R.id.tvAllRead)
val Activity.lvEditMessage: View get() = findViewById(R.id.lvEditMessage)
