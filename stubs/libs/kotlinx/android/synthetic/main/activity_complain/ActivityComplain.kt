// Stands in for the view properties Kotlin Android Extensions generated for layout
// activity_complain (the plugin is gone from Kotlin 1.8 on).
package kotlinx.android.synthetic.main.activity_complain

import android.app.Activity
import android.view.View
import com.solrenor.R

val Activity.bdhItem: View get() = findViewById(R.id.bdhItem)
val Activity.sq: View get() = findViewById(R.id.sq)
val Activity.wjp: View get() = findViewById(R.id.wjp)
val Activity.db: View get() = findViewById(R.id.db)
val Activity.zzyy: View get() = findViewById(R.id.zzyy)
val Activity.pkxx: View get() = findViewById(R.id.pkxx)
val Activity.qtwg: View get() = findViewById(R.id.qtwg)
val Activity.blackDesc: View get() = findViewById(R.id.blackDesc)
val Activity.complaintKnow: View get() = findViewById(R.id.complaintKnow)
