/*
 * A settings row built by inflating a fixed layout into a horizontal LinearLayout and looking up
 * its child views once. The XML attributes android:text and android:checkable set the title and
 * swap the arrow for the switch during construction. Later, the setters change the title and end
 * text, and they reveal the start or end image when one is set. Callers reach the switch and the
 * two image views through getters to attach listeners or change them directly.
 */
package com.solrenor.lib.ui.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.solrenor.R;

/**
 * A settings row: optional start icon, the title (android:text), an end text or image, and an
 * arrow; with android:checkable a switch instead of the arrow.
 */
public class ListItem extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView endTitleView;
    private ImageView endView;
    private CompoundButton switchView;
    private View arrowView;

    public ListItem(Context context) {
        super(context);
        init(null);
    }

    public ListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * All three constructors share this. attrs is null only from the code-only constructor, which
     * skips reading XML attributes.
     */
    private void init(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Minimum height and side padding come from dimension resources. Top and bottom padding
        // stay zero, so vertical centering comes from the gravity and the minimum height.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.dp48));
        int padding = getResources().getDimensionPixelSize(R.dimen.dp16);
        setPadding(padding, 0, padding, 0);
        // Inflating with this view as root adds the layout's children to this row, so the lookups
        // below find them.
        inflate(getContext(), R.layout.layout_list_item, this);
        iconView = findViewById(R.id.listIcon);
        titleView = findViewById(R.id.listTitle);
        endTitleView = findViewById(R.id.listEndTitle);
        endView = findViewById(R.id.listEndImage);
        switchView = findViewById(R.id.listSwitch);
        arrowView = findViewById(R.id.listArrow);
        if (attrs != null) {
            // The TypedArray indexes follow the order of this attribute array: 0 is text and 1 is
            // checkable.
            TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.checkable});
            titleView.setText(a.getText(0));
            // A checkable row shows the switch and hides the arrow. Otherwise the layout's own
            // visibility is kept.
            if (a.getBoolean(1, false)) {
                switchView.setVisibility(VISIBLE);
                arrowView.setVisibility(GONE);
            }
            // recycle hands the TypedArray back, so it must not be read after this call.
            a.recycle();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setEndTitle(String title) {
        endTitleView.setText(title);
    }

    public CompoundButton getSwitchView() {
        return switchView;
    }

    /** The mark at the end of the row (e.g. the chosen one). */
    public void setImageResource(int resId) {
        // Visibility is set before the image, so a view the layout hides still shows the mark.
        endView.setVisibility(VISIBLE);
        endView.setImageResource(resId);
    }

    public void setStartImageResource(int resId) {
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(resId);
    }

    public View getIconView() {
        return iconView;
    }

    public View getEndView() {
        return endView;
    }

    /** A picture at the end of the row, its corners rounded by radius px. */
    public void setEndImage(String url, int radius) {
        // The same default_head image shows while loading and on failure. The image is
        // center-cropped first, then rounded. Math.max keeps the radius at least 1 px, because
        // RoundedCorners needs a positive radius.
        endView.setVisibility(VISIBLE);
        Glide.with(endView).load(url).placeholder(R.mipmap.default_head).error(R.mipmap.default_head)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(1, radius))).into(endView);
    }
}
