// Stands in for the Kotlin Android Extensions synthetic view properties of this layout (the
// kotlin-android-extensions plugin is gone from Kotlin 1.8 on): each id looked up on the fragment's view.
package kotlinx.android.synthetic.main.fragment_schedule_list

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velvera.live.R

val Fragment.tvDate: TextView get() = requireView().findViewById(R.id.tvDate)
val Fragment.dateButton: View get() = requireView().findViewById(R.id.dateButton)
