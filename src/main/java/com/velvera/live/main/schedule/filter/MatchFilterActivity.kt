/*
 * Hosts the filter's first page and carries the FilterRequest the activity was started with.
 */
package com.velvera.live.main.schedule.filter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.velvera.base.activity.BaseTitleBarActivity
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.event.FilterRequest
import com.velvera.live.main.schedule.filter.level1.Level1CompetitionFragment

/** The match filter: picks competitions for the request and posts its result on confirm. */
class MatchFilterActivity : BaseTitleBarActivity<DefaultViewModel>() {

    companion object {
        fun start(context: Context, request: FilterRequest) {
            context.startActivity(Intent(context, MatchFilterActivity::class.java).putExtra("request", request))
        }
    }

    /**
     * Null when the extra is missing or is not a FilterRequest. The request must be Serializable
     * to travel in the Intent.
     */
    val request: FilterRequest? by lazy { intent.getSerializableExtra("request") as? FilterRequest }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_container)
        setTitle(R.string.schedule_filter)
        // After recreation the fragment manager restores the page itself; adding it again would
        // replace the restored page with a fresh one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, Level1CompetitionFragment.newInstance(0)).commit()
        }
    }
}
