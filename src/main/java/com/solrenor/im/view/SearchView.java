/*
 * Search field wrapper that inflates an EditText and forwards its full text to an OnSearchListener
 * after every change. The view registers itself as the EditText's TextWatcher, so afterTextChanged
 * does all the work and the other two callbacks stay empty.
 */
package com.solrenor.im.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solrenor.R;

public class SearchView extends LinearLayout implements TextWatcher {
    public static final int SEARCH_VIEW_CODE = 1339631308;

    private EditText mEditText;

    public SearchView(Context context) {
        super(context);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        View layout = inflate(getContext(), R.layout.layout_comm_search, this);
        mEditText = layout.findViewById(R.id.editSearch);
        mEditText.addTextChangedListener(this);
    }

    /**
     * Text set through the returned EditText also passes through afterTextChanged and reaches the
     * listener.
     */
    public EditText getEditText() {
        return mEditText;
    }

    private OnSearchListener listener;

    /**
     * 设置搜索监听器
     */
    public void setOnSearchListener(OnSearchListener listener) {
        this.listener = listener;
    }

    /**
     * 搜索监听器
     */
    public interface OnSearchListener {
        void onSearch(String keyword);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Fires on every edit, including deletion down to nothing, which arrives as an empty keyword;
     * edits made before a listener is set are not replayed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            listener.onSearch(s.toString());
        }
    }
}
