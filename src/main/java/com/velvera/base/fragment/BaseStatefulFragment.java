/*
 * Wraps the content from getContentLayout in a new FrameLayout root and stacks a hidden, full-size
 * spinner overlay above it. showLoading and hideLoading toggle that overlay.
 */
package com.velvera.base.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvera.base.vm.BaseViewModel;

/**
 * A fragment whose content can be covered by a loading overlay.
 */
public abstract class BaseStatefulFragment<VM extends BaseViewModel> extends BaseFragment<VM> {

    /**
     * Null before onCreateView runs, so the toggles do nothing until then.
     */
    private View loadingView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // root is passed only to resolve layout params; the superclass inflates without attaching.
        // The content is added here, before the overlay, so the overlay draws on top.
        root.addView(super.onCreateView(inflater, root, savedInstanceState));
        FrameLayout overlay = new FrameLayout(inflater.getContext());
        // Clickable, so the content cannot be used while it loads.
        overlay.setClickable(true);
        overlay.addView(new ProgressBar(inflater.getContext()), new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        // Starts hidden, so the content is usable until showLoading.
        overlay.setVisibility(View.GONE);
        root.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        loadingView = overlay;
        return root;
    }

    public void showLoading() {
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }
}
