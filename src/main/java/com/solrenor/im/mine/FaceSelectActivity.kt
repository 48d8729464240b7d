/*
 * Lets the user pick between two rows, followView and normalView, by swapping two mipmap icons:
 * dy_mo2 marks the chosen row and dy_mo1 marks the other. The choice lives only in which icon each
 * row shows, and nothing here stores or returns it. The title bar icon just closes the screen.
 */
package com.solrenor.im.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.solrenor.R
import com.solrenor.lib.ui.list.ListItem
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.getDimen
import com.velvera.base.vm.DefaultViewModel

class FaceSelectActivity : BaseStatefulActivity<DefaultViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_face)

        titleBar.addIconMenu(
            R.mipmap.dy_mo2
        ){
            finish()
        }

        val followView = findViewById<ListItem>(R.id.followView)
        val normalView = findViewById<ListItem>(R.id.normalView)

        // Follow starts as the chosen row each time the screen opens.
        followView.setStartImageResource(R.mipmap.dy_mo2);
        normalView.setStartImageResource(R.mipmap.dy_mo1);
        // Both start icons are forced to the dp16 size in width and height. The layout params are
        // read, changed and assigned back so that the view picks up the new size.
        val followParams = followView.iconView.layoutParams
        followParams.width = getDimen(R.dimen.dp16);
        followParams.height = getDimen(R.dimen.dp16);
        followView.iconView.layoutParams = followParams
        val normalParams = normalView.iconView.layoutParams
        normalParams.width =  getDimen(R.dimen.dp16);
        normalParams.height =  getDimen(R.dimen.dp16);
        normalView.iconView.layoutParams = normalParams

        followView.setOnClickListener { 
            followView.setStartImageResource(R.mipmap.dy_mo2)
            normalView.setStartImageResource(R.mipmap.dy_mo1)
        }

        normalView.setOnClickListener { 
            followView.setStartImageResource(R.mipmap.dy_mo1)
            normalView.setStartImageResource(R.mipmap.dy_mo2)
        }
    }
    companion object {


        fun start(context: Context?) {
            context?.startActivity(Intent(context, FaceSelectActivity::class.java))
        }
        const val CLICK_LISTENER_ID = 983464525
    }
}
