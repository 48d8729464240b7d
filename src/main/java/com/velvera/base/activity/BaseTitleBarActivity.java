/*
 * Wraps every subclass screen in a fixed layout that holds two stubs, one for the title bar and
 * one for the content. onCreate installs that layout through the superclass and inflates the title
 * bar from getTitleBarLayout. It keeps the content stub so that later setContentView calls inflate
 * into it instead of replacing the window. findViewById searches only the inflated content view,
 * so lookups work only after setContentView. Title changes are copied into the bar's text view,
 * and the bar is hidden when the title is empty.
 */
package com.velvera.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.velvera.base.R;
import com.velvera.base.vm.BaseViewModel;

/**
 * 带标题栏的activity
 */
public abstract class BaseTitleBarActivity<VM extends BaseViewModel> extends BaseActivity<VM> {

    protected TitleBar titleBar;
    private ViewStub vsContent;
    protected View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super directly because the overridden setContentView needs vsContent, which is not
        // assigned yet.
        super.setContentView(R.layout.activity_base_title_bar);
        createTitleBar();
        // Uses super.findViewById because the override searches contentView, which is still null
        // here.
        vsContent = super.findViewById(R.id.vs_content);
    }

    protected void createTitleBar() {
        ViewStub vsTitleBar = super.findViewById(R.id.vs_title_bar);
        vsTitleBar.setLayoutResource(getTitleBarLayout());
        onTitleBarCreated(vsTitleBar.inflate());
    }

    protected int getTitleBarLayout() {
        return R.layout.layout_default_title_bar;
    }

    protected void onTitleBarCreated(View titleBar) {
        this.titleBar = new TitleBar(titleBar);
        this.titleBar.getIvBack().setOnClickListener(v -> onBackPressed());
        this.titleBar.getTvTitle().setText(getTitle());
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    public void setContentView(int layoutResID) {
        // A ViewStub can be inflated only once, so content can be set once per activity.
        vsContent.setLayoutResource(layoutResID);
        contentView = vsContent.inflate();
    }

    @Override
    public void setContentView(View view) {
        setDefaultContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setDefaultContentView(view);
    }

    private void setDefaultContentView(View view) {
        contentView = view;
        vsContent.setLayoutResource(R.layout.layout_default_content);
        FrameLayout frameLayout = (FrameLayout) vsContent.inflate();
        frameLayout.addView(view);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        setTitle();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setTitle();
    }

    private void setTitle() {
        // Titles set before the bar exists are skipped here; onTitleBarCreated copies getTitle()
        // when it runs.
        if (titleBar == null) return;
        titleBar.getTvTitle().setText(getTitle());
        titleBar.getTitleBar().setVisibility(TextUtils.isEmpty(getTitle()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Throws NullPointerException if called before any setContentView, since contentView is
        // still null.
        return contentView.findViewById(id);
    }

    public void hideShadow() {

    }

}
