package com.solrenor.lib.ui.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.solrenor.R;
import com.solrenor.lib.utils.ImageLoadUtil;

/**
 * A settings row: start icon, title, end text, end image and, with android:checkable, a switch.
 * The title comes from android:text, the start icon from android:src.
 */
public class ListItem extends LinearLayout {

    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.src, android.R.attr.checkable};

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView endTitleView;
    private final ImageView endView;
    private final CompoundButton switchView;

    public ListItem(Context context) {
        this(context, null);
    }

    public ListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.dp48));
        int padding = getResources().getDimensionPixelSize(R.dimen.dp16);
        setPadding(padding, 0, padding, 0);
        iconView = new ImageView(context);
        int icon = getResources().getDimensionPixelSize(R.dimen.im_list_icon);
        LayoutParams iconParams = new LayoutParams(icon, icon);
        iconParams.setMarginEnd(padding / 2);
        addView(iconView, iconParams);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(getResources().getColor(R.color.fontColor));
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        endTitleView = new TextView(context);
        endTitleView.setTextColor(getResources().getColor(R.color._878787));
        addView(endTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        endView = new ImageView(context);
        LayoutParams endParams = new LayoutParams(icon, icon);
        endParams.setMarginStart(padding / 2);
        addView(endView, endParams);
        switchView = new Switch(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        titleView.setText(a.getText(0));
        int src = a.getResourceId(1, 0);
        iconView.setVisibility(src == 0 ? GONE : VISIBLE);
        if (src != 0) {
            iconView.setImageResource(src);
        }
        switchView.setVisibility(a.getBoolean(2, false) ? VISIBLE : GONE);
        a.recycle();
        endTitleView.setVisibility(GONE);
        endView.setVisibility(GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setEndTitle(String title) {
        endTitleView.setText(title);
        endTitleView.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
    }

    public void setImageResource(int resId) {
        endView.setImageResource(resId);
        endView.setVisibility(VISIBLE);
    }

    public void setStartImageResource(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(VISIBLE);
    }

    /**
     * A round picture at the end, size in dp.
     */
    public void setEndImage(String url, int size) {
        int px = (int) (size * getResources().getDisplayMetrics().density);
        endView.getLayoutParams().width = px;
        endView.getLayoutParams().height = px;
        endView.setVisibility(VISIBLE);
        ImageLoadUtil.loadRoundImage(endView, url, size / 2, R.mipmap.default_head);
    }

    public CompoundButton getSwitchView() {
        return switchView;
    }

    public View getIconView() {
        return iconView;
    }

    public View getEndView() {
        return endView;
    }
}
