// Stands in for the view properties Kotlin Android Extensions generated for layout
// activity_chat_detail (the plugin is gone from Kotlin 1.8 on).
package kotlinx.android.synthetic.main.activity_chat_detail

import android.app.Activity
import android.widget.TextView
import com.solrenor.R
import com.solrenor.lib.ui.gatherimage.UserIconView
import com.solrenor.lib.ui.list.ListItem

val Activity.switchMessage: ListItem get() = findViewById(R.id.switchMessage)
val Activity.chatTop: ListItem get() = findViewById(R.id.chatTop)
val Activity.headImg: UserIconView get() = findViewById(R.id.headImg)
val Activity.chat_group_name: TextView get() = findViewById(R.id.chat_group_name)
val Activity.chat_group_nick: TextView get() = findViewById(R.id.chat_group_nick)
val Activity.frId: TextView get() = findViewById(R.id.frId)
val Activity.frStatus: TextView get() = findViewById(R.id.frStatus)
