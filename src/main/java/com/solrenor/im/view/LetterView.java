/*
 * Vertical strip of letter items that setData rebuilds in full from a list; tapping an item
 * reports its letter to a listener, highlights every item with that letter and vibrates briefly.
 * letterList and viewList are filled in step, so index i in one names the TextView for index i in
 * the other, which selectView relies on.
 */
package com.solrenor.im.view;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.solrenor.R;

import java.util.ArrayList;
import java.util.List;

public class LetterView extends LinearLayout {
    public static final int LETTER_VIEW_CODE = 1769826407;
    /**
     * TextViews of the items, in the same order as letterList.
     */
    private List<View> viewList = new ArrayList<>();
    private List<String> letterList = new ArrayList<>();
    // 点击监听器
    private OnItemClickListener itemClickListener;
    // 震动时长
    private static final int VIBRATE_DURATION = 100;

    public LetterView(Context context) {
        super(context);
        init();
    }

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LetterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LetterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        // 设置垂直排列
        setOrientation(VERTICAL);
        // 设置居中
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * 字母按钮的点击事件接口
     */
    public interface OnItemClickListener {
        void onClick(View view, String letter);
    }

    /**
     * Replaces all items; the list must be non-null, and an empty list leaves the view empty.
     */
    public void setData(List<String> letters) {
        removeAllViews();
        viewList.clear();
        letterList.clear();

        letterList.addAll(letters);
        for (int i = 0; i < letters.size(); i++) {
            String letter = letters.get(i);
            // Inflated with no parent, so the item's root XML layout params are dropped and
            // addView gives it LinearLayout defaults.
            View itemView = inflate(getContext(), R.layout.layout_fr_letter, null);
            TextView tvLetter = itemView.findViewById(R.id.tvLetter);
            View actionLayout = itemView.findViewById(R.id.actionLayout);
            tvLetter.setBackground(null);
            tvLetter.setText(letter);
            // The click target is the whole actionLayout, and that view, not tvLetter, is what the
            // listener receives.
            actionLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Highlighting and the 100 ms vibration happen only when a listener is set;
                    // with none, taps do nothing.
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v, letter);
                        selectView(letter);
                        Vibrator vibrator = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(VIBRATE_DURATION);
                    }
                }
            });
            addView(itemView);
            viewList.add(tvLetter);
        }
        requestLayout();
    }

    private void selectView(String letter) {
        for (int i = 0; i < letterList.size(); i++) {
            // Matching is by string equality, so duplicate letters are highlighted together; all
            // other items have their background cleared.
            if (letterList.get(i).equals(letter)) {
                viewList.get(i).setBackgroundColor(ColorUtils.getColor(R.color.mainColor));
            } else {
                viewList.get(i).setBackground(null);
            }
        }
    }
}
