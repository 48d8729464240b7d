/*
 * Wraps an inflated title bar view and caches its title text, back icon and menu container. It
 * builds menu entries into that container. Each add method creates a view, styles it, attaches the
 * click listener, appends it after the existing entries and returns it so callers can change it
 * later. Padding and sizes come from dimension resources that are resolved to pixels.
 */
package com.velvera.base.activity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.velvera.base.R;

public class TitleBar {

    public static final int TITLE_BAR_CODE = 1204360727;

    private View titleBar;
    private TextView tvTitle;
    private ImageView ivBack;
    private LinearLayout llMenu;

    /**
     * Expects the layout to contain tv_title, iv_back and ll_menu; if ll_menu is missing, every
     * add method throws.
     */
    public TitleBar(View titleBar) {
        this.titleBar = titleBar;
        tvTitle = titleBar.findViewById(R.id.tv_title);
        ivBack = titleBar.findViewById(R.id.iv_back);
        llMenu = titleBar.findViewById(R.id.ll_menu);
    }

    public View getTitleBar() {
        return titleBar;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public ImageView getIvBack() {
        return ivBack;
    }

    public LinearLayout getLlMenu() {
        return llMenu;
    }

    public View addTextMenu(CharSequence text, int bg, int textSize, View.OnClickListener listener) {
        TextView tv = new TextView(titleBar.getContext());
        tv.setGravity(Gravity.CENTER);
        // textSize is in sp, the default unit of TextView.setTextSize.
        tv.setTextSize(textSize);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);

        // bg is a drawable resource id used as the button background.
        tv.setBackgroundResource(bg);
        int paddingH = titleBar.getResources().getDimensionPixelSize(R.dimen.dp16);
        // Vertical padding is half the horizontal: dp16 at 3x density gives 48px on each side and
        // 24px at top and bottom.
        int paddingV = paddingH / 2;
        tv.setPadding(paddingH, paddingV, paddingH, paddingV);

        tv.setOnClickListener(listener);
        llMenu.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return tv;

    }


    public View addTextMenu(CharSequence text, View.OnClickListener listener) {

        TextView tv = new TextView(titleBar.getContext());
        tv.setGravity(Gravity.CENTER);
        // Unlike the other overload, this one sets no background and uses a fixed 12sp in the
        // fontColor resource.
        tv.setTextSize(12);
        tv.setText(text);
        tv.setTextColor(ColorUtils.getColor(R.color.fontColor));

        int paddingH = titleBar.getResources().getDimensionPixelSize(R.dimen.dp16);
        int paddingV = paddingH / 2;
        tv.setPadding(paddingH, paddingV, paddingH, paddingV);
        tv.setOnClickListener(listener);
        llMenu.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return tv;

    }

    public View addIconMenu(int icon, View.OnClickListener listener) {
        ImageView iv = new ImageView(titleBar.getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageResource(icon);
        iv.setOnClickListener(listener);

        int padding = titleBar.getResources().getDimensionPixelSize(R.dimen.dp12);
        iv.setPadding(padding, padding, padding, padding);
        // The icon sits in a fixed 48dp square; with 12dp padding on every side, it draws in the
        // inner 24dp.
        int size = titleBar.getResources().getDimensionPixelSize(R.dimen.dp48);
        llMenu.addView(iv, new LinearLayout.LayoutParams(size, size));
        return iv;
    }

    public View addIconMenu(int icon, int padding, int size, View.OnClickListener listener) {
        ImageView iv = new ImageView(titleBar.getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageResource(icon);
        iv.setOnClickListener(listener);

        // Here padding and size are dimension resource ids, not pixels; both are overwritten with
        // the resolved pixel values.
        padding = titleBar.getResources().getDimensionPixelSize(padding);
        iv.setPadding(padding, padding, padding, padding);
        size = titleBar.getResources().getDimensionPixelSize(size);
        llMenu.addView(iv, new LinearLayout.LayoutParams(size, size));
        return iv;
    }

    public View addCustomMenu(View view) {
        // Added with the container's default layout params, unlike the other add methods.
        llMenu.addView(view);
        return view;
    }

    public void show() {
        titleBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Uses GONE rather than INVISIBLE, so the bar gives up its space in the layout.
        titleBar.setVisibility(View.GONE);
    }

}
