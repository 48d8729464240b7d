package com.velvera.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvera.base.R;
import com.velvera.base.util.ExtKt;
import com.velvera.base.vm.BaseViewModel;

/**
 * A fragment whose content sits in a pull-to-refresh layout: pulling calls refresh(view), and the
 * spinner shows while loading (showLoading / hideLoading). The pull follows the scrolling of the
 * view with id swipe_target when the content has one. setNoData covers the content with an empty
 * state and a button.
 */
public abstract class RefreshFragment<VM extends BaseViewModel> extends BaseFragment<VM> {

    private SwipeRefreshLayout pullLayout;
    private View noDataView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        pullLayout = new SwipeRefreshLayout(inflater.getContext());
        pullLayout.setColorSchemeColors(ExtKt.getColor(R.color.colorPrimary));
        View content = super.onCreateView(inflater, pullLayout, savedInstanceState);
        pullLayout.addView(content, new ViewGroup.LayoutParams(-1, -1));
        pullLayout.setOnChildScrollUpCallback((parent, child) -> {
            View target = content.findViewById(R.id.swipe_target);
            return (target != null ? target : content).canScrollVertically(-1);
        });
        pullLayout.setOnRefreshListener(() -> {
            // The spinner is the subclass's to show, through showLoading.
            pullLayout.setRefreshing(false);
            refresh(pullLayout);
        });
        root.addView(pullLayout, new FrameLayout.LayoutParams(-1, -1));
        noDataView = inflater.inflate(R.layout.layout_no_data_refresh, root, false);
        noDataView.setVisibility(View.GONE);
        root.addView(noDataView);
        return root;
    }

    public void refresh(View view) {
    }

    public void showLoading() {
        pullLayout.setRefreshing(true);
    }

    public void hideLoading() {
        pullLayout.setRefreshing(false);
    }

    /** Shows or hides the empty state; its button refreshes. */
    public void setNoData(boolean show) {
        setNoData(show, R.string.no_data, R.string.refresh, this::refresh);
    }

    public void setNoData(boolean show, @StringRes int title, @StringRes int action, View.OnClickListener listener) {
        noDataView.setVisibility(show ? View.VISIBLE : View.GONE);
        noDataView.findViewById(R.id.iv_empty).setVisibility(View.VISIBLE);
        ((TextView) noDataView.findViewById(R.id.tv_tip)).setText(title);
        ((TextView) noDataView.findViewById(R.id.tv_action)).setText(action);
        noDataView.findViewById(R.id.rrl_refresh).setOnClickListener(listener);
    }
}
