package com.solrenor.lib.ui.gatherimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrenor.R;
import com.solrenor.lib.utils.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One avatar, or up to four in a grid (a group's members), with the anchor mark in the corner.
 */
public class UserIconView extends ViewGroup {

    private static final int MAX = 4;

    private final List<ImageView> icons = new ArrayList<>();
    private final ImageView anchorMark;
    private int shown = 1;

    public UserIconView(Context context) {
        this(context, null);
    }

    public UserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < MAX; i++) {
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            icon.setImageResource(R.mipmap.default_head);
            icon.setVisibility(i == 0 ? VISIBLE : GONE);
            icons.add(icon);
            addView(icon);
        }
        anchorMark = new ImageView(context);
        anchorMark.setImageResource(R.mipmap.ic_anchor_mark);
        anchorMark.setVisibility(GONE);
        addView(anchorMark);
    }

    public void setIconUrl(String url) {
        List<Object> urls = new ArrayList<>();
        urls.add(url);
        setIconUrls(urls);
    }

    public void setIconUrls(List<?> urls) {
        shown = Math.max(1, Math.min(MAX, urls.size()));
        for (int i = 0; i < MAX; i++) {
            ImageView icon = icons.get(i);
            icon.setVisibility(i < shown ? VISIBLE : GONE);
            if (i < shown) {
                Object url = i < urls.size() ? urls.get(i) : null;
                ImageLoadUtil.loadRoundImage(icon, url == null ? null : url.toString(), shown == 1 ? 20 : 4, R.mipmap.default_head);
            }
        }
        requestLayout();
    }

    public void showAnchor(boolean show) {
        anchorMark.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int cell = shown == 1 ? getMeasuredWidth() : getMeasuredWidth() / 2;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (ImageView icon : icons) {
            icon.measure(spec, spec);
        }
        int mark = MeasureSpec.makeMeasureSpec(getMeasuredWidth() / 3, MeasureSpec.EXACTLY);
        anchorMark.measure(mark, mark);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int cell = shown == 1 ? w : w / 2;
        for (int i = 0; i < shown; i++) {
            int x = (i % 2) * cell;
            int y = (i / 2) * cell + (shown == 2 ? cell / 2 : 0);
            icons.get(i).layout(x, y, x + cell, y + cell);
        }
        int mark = anchorMark.getMeasuredWidth();
        anchorMark.layout(w - mark, b - t - mark, w, b - t);
    }
}
