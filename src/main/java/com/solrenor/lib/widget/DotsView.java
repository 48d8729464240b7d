/*
 * Draws a centred row of count dots and colours the one at the selected index. setDots and select
 * store their value and invalidate, so onDraw repaints with it.
 */
package com.solrenor.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.ColorUtils;
import com.solrenor.R;

/**
 * Page dots of the emoji panel, centred; the selected one in the main colour.
 */
public class DotsView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot diameter: 6dp in pixels.
     */
    private final float dot = getResources().getDisplayMetrics().density * 6;
    private int count;
    private int selected;

    public DotsView(Context context) {
        this(context, null);
    }

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDots(int count) {
        this.count = count;
        invalidate();
    }

    public void select(int index) {
        selected = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = dot * 2;
        // The row of count dots and count-1 gaps is count*step-dot wide, and x is the first dot's
        // centre. Example at density 1, with a width of 100 and 3 dots: the row is 30 wide, x is
        // 38, and the centres fall at 38, 50 and 62.
        float x = (getWidth() - (count * step - dot)) / 2 + dot / 2;
        for (int i = 0; i < count; i++) {
            // An index outside 0..count-1 leaves every dot in the divider colour.
            paint.setColor(ColorUtils.getColor(i == selected ? R.color.mainColor : R.color.dividerColor));
            canvas.drawCircle(x + i * step, getHeight() / 2f, dot / 2, paint);
        }
    }
}
