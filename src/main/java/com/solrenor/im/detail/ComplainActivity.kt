/*
 * Lists the report reasons for a user. Each reason item opens ComplainSubmitActivity with that
 * reason's localized text and the reported user's id. Two more items open TextActivity with a
 * title and body that explain blacklisting and reporting.
 */
package com.solrenor.im.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.solrenor.R
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import kotlinx.android.synthetic.main.activity_complain.*

//举报
class ComplainActivity : BaseStatefulActivity<DefaultViewModel>() {

    // The id of the reported user. When the extra is missing or was put as null, getLongExtra
    // returns the default 0, and that 0 is forwarded to every submit screen.
    private val userId by lazy {
        intent.getLongExtra("userId", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complain)
        // The reason is sent as a localized display string, not as a fixed code, so its text
        // depends on the device language.
        bdhItem.setOnClickListener {
            ComplainSubmitActivity.start(it.context,getString(R.string.beStolen),userId)
        }
        sq.setOnClickListener {
            ComplainSubmitActivity.start(it.context,getString(R.string.pornographic),userId)
        }
        wjp.setOnClickListener {
            ComplainSubmitActivity.start(it.context,getString(R.string.offencesAndContraband),userId)
        }
        db.setOnClickListener {
            ComplainSubmitActivity.start(it.context,getString(R.string.gambling),userId)
        }
        zzyy.setOnClickListener {
            ComplainSubmitActivity.start(it.context,getString(R.string.politicalRumor),userId)
        }
        pkxx.setOnClickListener {
            ComplainSubmitActivity.start(it.context,getString(R.string.terribleBlood),userId)
        }
        qtwg.setOnClickListener {
            ComplainSubmitActivity.start(it.context,getString(R.string.violations),userId)
        }
        // These two items only show information; they do not use userId.
        blackDesc.setOnClickListener {
            TextActivity.start(it.context,getString(R.string.knowBlack),getString(R.string.knowBlackContent))
        }
        complaintKnow.setOnClickListener {
            TextActivity.start(it.context,getString(R.string.knowComplaint),getString(R.string.knowComplaintContent))
        }
    }

    companion object{
        /**
         * userId is nullable, so the extra is stored as a boxed Long rather than a primitive long;
         * getLongExtra still reads it back.
         */
        fun start(context: Context, userId:Long?){
            val intent = Intent(context,ComplainActivity::class.java)
            intent.putExtra("userId",userId)
            context.startActivity(intent)
        }
    }
}
