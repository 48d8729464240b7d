package com.velvera.base.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvera.base.vm.BaseViewModel;

/**
 * A stateful activity whose content sits in a pull-to-refresh layout. Pulling calls refresh();
 * the spinner is the loading state.
 */
public abstract class BaseRefreshActivity<VM extends BaseViewModel> extends BaseStatefulActivity<VM> {

    private SwipeRefreshLayout pullLayout;

    @Override
    public void setContentView(View view) {
        pullLayout = new SwipeRefreshLayout(this);
        pullLayout.addView(view, new ViewGroup.LayoutParams(-1, -1));
        pullLayout.setOnRefreshListener(this::refresh);
        super.setContentView(pullLayout);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setContentView(view);
    }

    /**
     * Reloads the content; the subclass that can reload overrides it and calls hideLoading when
     * done.
     */
    protected void refresh() {
        hideLoading();
    }

    @Override
    public void showLoading() {
        pullLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        pullLayout.setRefreshing(false);
    }
}
