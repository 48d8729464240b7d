// Stand-in for UltraViewPager's indicator (com.tmall.ultraviewpager): one dot a page, the current one
// in the focus colour; build() places it over the pager.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class UltraViewPagerIndicator extends View implements IUltraIndicatorBuilder {

    private final ViewPager viewPager;
    private final UltraViewPager parent;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int focusColor;
    private int normalColor;
    private int radius;
    private int gravity;
    private int marginLeft, marginTop, marginRight, marginBottom;

    public UltraViewPagerIndicator(Context context, ViewPager viewPager, UltraViewPager parent) {
        super(context);
        this.viewPager = viewPager;
        this.parent = parent;
    }

    @Override
    public IUltraIndicatorBuilder setOrientation(UltraViewPager.Orientation orientation) {
        // The orientation is ignored and the dots are always drawn in a row, while the library can
        // also stack them vertically.
        return this;
    }

    @Override
    public IUltraIndicatorBuilder setFocusColor(int focusColor) {
        this.focusColor = focusColor;
        return this;
    }

    @Override
    public IUltraIndicatorBuilder setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    @Override
    public IUltraIndicatorBuilder setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    @Override
    public IUltraIndicatorBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    @Override
    public IUltraIndicatorBuilder setMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        return this;
    }

    @Override
    public void build() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        if (getParent() == null) {
            parent.addView(this, lp);
        } else {
            setLayoutParams(lp);
        }
    }

    private int count() {
        return viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = count();
        setMeasuredDimension(n == 0 ? 0 : (3 * n - 1) * radius, 2 * radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        for (int i = 0; i < n; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? focusColor : normalColor);
            canvas.drawCircle(radius + i * 3f * radius, radius, radius, paint);
        }
    }
}
