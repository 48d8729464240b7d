/*
 * Compound button that inflates a shared layout into itself, takes its title and on/off state from
 * XML attributes, and paints the inner TextView in one of two colour pairs. Every constructor runs
 * init, so the title view exists before any setter can be called, and setEnable and both setText
 * overloads then act on that view directly.
 */
package com.solrenor.im.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.solrenor.R;

public class CommButton extends LinearLayout {
    private boolean mEnable = false;
    private String mTitle;
    private TextView mTitleView;

    public CommButton(Context context) {
        super(context);
        init(null);
    }

    public CommButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CommButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CommButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.buttom_common, this);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommButton);
            if (typedArray != null) {
                // Null when the attribute is absent, and the TextView then shows empty text.
                mTitle = typedArray.getString(R.styleable.CommButton_comm_title);
                // The default is the field's current value, false, so a button without the
                // attribute starts in the off colours.
                mEnable = typedArray.getBoolean(R.styleable.CommButton_enable, mEnable);
                // 使用完成后，资源回收
                typedArray.recycle();
            }
        }
        mTitleView = findViewById(R.id.mCommTextView);
        mTitleView.setText(mTitle);
        // Routed through setEnable so the XML state and later calls share one colouring path.
        setEnable(mEnable);
    }

    /**
     * Only recolours the title, white on colorHome when on and darkColor2 on buttonUnValid when
     * off; the view's clickability is left as it is.
     */
    public void setEnable(boolean enable) {
        mEnable = enable;
        if (mEnable) {
            mTitleView.setTextColor(ColorUtils.getColor(R.color.white));
            mTitleView.setBackgroundColor(ColorUtils.getColor(R.color.colorHome));
        } else {
            mTitleView.setTextColor(ColorUtils.getColor(R.color.darkColor2));
            mTitleView.setBackgroundColor(ColorUtils.getColor(R.color.buttonUnValid));
        }
    }

    public void setText(String text) {
        mTitle = text;
        mTitleView.setText(text);
    }

    public void setText(int resId) {
        // mTitle keeps the resolved string while the TextView resolves the id itself, so both hold
        // the same text.
        mTitle = getContext().getString(resId);
        mTitleView.setText(resId);
    }

}
