/*
 * An ad view that shows an image with a countdown. setTime cancels any running StopWatch, stores
 * the start count and threshold, hides the countdown card and starts the timer. StopWatch calls
 * back into onTick, which writes the remaining seconds. It shows the card once the count is at or
 * below badgeFrom, then decrements the count. When the count reaches zero, dissmis hides the whole
 * view and cancels the timer, so no further ticks update it.
 */
package com.velvera.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.velvera.base.util.StopWatch
import com.velvera.base.util.gone
import com.velvera.base.util.load
import com.velvera.base.util.visible
import com.velvera.live.R

class AdLayout : RelativeLayout, StopWatch.View {

    var adImageView: ImageView? = null
    var adTimeView: TextView? = null
    var cvTimeView: CardView? = null

    constructor(context: Context) : super(context) {
        val view = View.inflate(context, R.layout.item_ad, this)
        adImageView = view.findViewById(R.id.imgAd)
        adTimeView = view.findViewById(R.id.tvTime)
        cvTimeView = view.findViewById(R.id.cvTime)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = View.inflate(context, R.layout.item_ad, this)
        adImageView = view.findViewById(R.id.imgAd)
        adTimeView = view.findViewById(R.id.tvTime)
        cvTimeView = view.findViewById(R.id.cvTime)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        val view = View.inflate(context, R.layout.item_ad, this)
        adImageView = view.findViewById(R.id.imgAd)
        adTimeView = view.findViewById(R.id.tvTime)
        cvTimeView = view.findViewById(R.id.cvTime)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        val view = View.inflate(context, R.layout.item_ad, this)
        adImageView = view.findViewById(R.id.imgAd)
        adTimeView = view.findViewById(R.id.tvTime)
        cvTimeView = view.findViewById(R.id.cvTime)
    }

    fun setAdImg(img: String) {
        adImageView?.load(img)
    }

    /**
     * Created on first use with this view as its StopWatch.View, so its first access comes from
     * setTime or dissmis.
     */
    private val timer by lazy { StopWatch(this) }
    /**
     * Remaining seconds. onTick shows the value before decrementing it, so a start of 3 shows 3, 2
     * and 1, and dismisses on the fourth tick.
     */
    var adTime = 0
    /**
     * The threshold for showing the countdown card; each setTime call replaces it.
     */
    var badgeFrom = 10

    /**
     * time is the seconds left. The countdown badge appears only once adTime is badgeFrom or less.
     * Cancelling first keeps a repeated call from leaving two countdowns running.
     */
    fun setTime(time: Int, badgeFrom: Int) {
        timer.cancel()
        adTime = time
        this.badgeFrom = badgeFrom
        adTimeView?.text = "${time}秒"
        // Hidden on every restart, so a card left visible by an earlier countdown stays hidden
        // until the first tick decides.
        cvTimeView.gone()
        timer.start()
    }

    /**
     * Hides the layout and stops ticks; onTick also reaches this when the count runs out.
     */
    fun dissmis() {
        gone()
        timer.cancel()
    }

    override fun onTick() {
        if (adTime <= 0) {
            dissmis()
        } else {
            // With badgeFrom 10 and a start of 15, the card stays hidden for 15 down to 11 and
            // appears from 10 on.
            if (adTime <= badgeFrom) {
                cvTimeView.visible()
            } else {
                cvTimeView.gone()
            }
            adTimeView?.text = "${adTime}秒"
            adTime--
        }
    }

}
