/*
 * A square view of one avatar, or up to four gathered for a group, with the anchor mark over its
 * bottom-right corner. The mark is always the last child, so getChildCount() - 1 is the number of
 * avatars everywhere. setIconUrls replaces the avatars with Glide-loaded images; onMeasure and
 * onLayout size one avatar to the whole square, or several to half-size cells.
 */
package com.solrenor.lib.ui.gatherimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.solrenor.R;

import java.util.Collections;
import java.util.List;

/**
 * One avatar, or up to four gathered in a square (a group's), with the host mark at the
 * bottom end.
 */
public class UserIconView extends ViewGroup {
    private static final int MAX_ICONS = 4;
    /**
     * Added first, then kept last by inserting avatars before it, so it is drawn above them.
     */
    private final ImageView anchorView;

    public UserIconView(Context context) {
        this(context, null);
    }

    public UserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        anchorView = new ImageView(context);
        anchorView.setImageResource(R.mipmap.ic_anchor_mark);
        anchorView.setVisibility(GONE);
        addView(anchorView);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.mipmap.default_head);
        // Inserted at index 0, ahead of the mark.
        addView(icon, 0);
    }

    public void setIconUrl(String url) {
        setIconUrls(Collections.singletonList(url));
    }

    public void setIconUrls(List<?> urls) {
        // Removes every child except the last, the mark.
        removeViews(0, getChildCount() - 1);
        // Null or empty gives one default avatar; more than four URLs show only the first four.
        int count = urls == null || urls.isEmpty() ? 1 : Math.min(urls.size(), MAX_ICONS);
        for (int i = 0; i < count; i++) {
            // A null URL makes Glide show the default head.
            Object url = urls == null || urls.isEmpty() ? null : urls.get(i);
            ImageView icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A single avatar is circle-cropped; gathered ones are square center crops.
            RequestOptions options = count == 1 ? RequestOptions.circleCropTransform() : new RequestOptions().transform(new CenterCrop());
            Glide.with(this).load(url == null ? null : url.toString()).apply(options)
                    .placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(icon);
            addView(icon, i);
        }
    }

    public void showAnchor(boolean anchor) {
        anchorView.setVisibility(anchor ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = (int) (40 * getResources().getDisplayMetrics().density);
        // resolveSize uses 40 dp (80 px at density 2) when the spec allows it; the smaller of
        // width and height is taken so the view is square.
        int size = Math.min(resolveSize(fallback, widthMeasureSpec), resolveSize(fallback, heightMeasureSpec));
        int icons = getChildCount() - 1;
        // One avatar fills the square; two or more get half-size cells.
        int cell = icons == 1 ? size : size / 2;
        for (int i = 0; i < icons; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        // The mark is a third of the side.
        anchorView.measure(MeasureSpec.makeMeasureSpec(size / 3, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size / 3, MeasureSpec.EXACTLY));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = getMeasuredWidth();
        int icons = getChildCount() - 1;
        int cell = icons == 1 ? size : size / 2;
        for (int i = 0; i < icons; i++) {
            // One avatar sits at 0,0; two sit side by side and centered vertically; three or four
            // fill a 2×2 grid in reading order, with three leaving the bottom-right empty.
            // Example: side 80, cell 40, two avatars at y = 20.
            int x = icons == 1 ? 0 : (i % 2) * cell;
            int y = icons == 1 ? 0 : icons == 2 ? cell / 2 : (i / 2) * cell;
            getChildAt(i).layout(x, y, x + cell, y + cell);
        }
        int mark = size / 3;
        // Pinned to the bottom-right corner, over the avatars.
        anchorView.layout(size - mark, size - mark, size, size);
    }
}
