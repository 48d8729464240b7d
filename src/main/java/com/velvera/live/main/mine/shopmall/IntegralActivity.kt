/*
 * Shows integral records in a list. The view model's integralList is observed into the adapter,
 * then loadIntegralList is called, and each list it posts replaces what is shown.
 */
package com.velvera.live.main.mine.shopmall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.live.R
import com.velvera.live.entity.IntegralDetail

class IntegralActivity : BaseStatefulActivity<IntegralViewModel>() {

    companion object {
        const val INTEGRAL_REQUEST_CODE = 1390945151

        fun start(context: Context?) {
            if (context != null) {
                // Nothing is started when context is null.
                context.startActivity(Intent(context, IntegralActivity::class.java))
            }
        }
    }

    private val integralAdapter: IntegralAdapter by lazy { IntegralAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral)

        findViewById<RecyclerView>(R.id.tvIntegral).adapter = integralAdapter
        // The cast succeeds only when the posted list is an ArrayList, and a null value fails it
        // as well.
        viewModel.integralList.observeForever { integralAdapter.setData(it as ArrayList<IntegralDetail?>) }
        viewModel.loadIntegralList()

    }
}
