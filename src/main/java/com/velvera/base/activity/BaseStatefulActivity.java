/*
 * Each setContentView variant ends by adding a hidden, full-size overlay with a centred spinner to
 * the content's parent. showLoading and hideLoading toggle that overlay.
 */
package com.velvera.base.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velvera.base.vm.BaseViewModel;

/**
 * A title-bar activity whose content can be covered by a loading overlay.
 */
public abstract class BaseStatefulActivity<VM extends BaseViewModel> extends BaseTitleBarActivity<VM> {

    /**
     * Null until a content view is set, so the toggles do nothing before then.
     */
    private View loadingView;

    @Override
    public void setContentView(int layoutResID) {
        // The throwaway FrameLayout only resolves the root's layout params. The result goes
        // through the View overload, which a subclass may override, so the overlay is still added
        // there.
        setContentView(getLayoutInflater().inflate(layoutResID, new FrameLayout(this), false));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // super must attach the view first, so that getParent is the container. Added after the
        // content, the overlay draws above it.
        addLoadingView((ViewGroup) view.getParent());
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        addLoadingView((ViewGroup) view.getParent());
    }

    private void addLoadingView(ViewGroup container) {
        FrameLayout overlay = new FrameLayout(this);
        // Clickable, so the content cannot be used while it loads.
        overlay.setClickable(true);
        overlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        // Starts hidden, so the content is usable until showLoading.
        overlay.setVisibility(View.GONE);
        container.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        loadingView = overlay;
    }

    public void showLoading() {
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }
}
