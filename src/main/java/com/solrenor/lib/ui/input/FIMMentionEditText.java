/*
 * An EditText that treats "@name " mentions as single units. Every text change recolours each
 * match of the mention pattern and rebuilds the list of mention ranges. onSelectionChanged uses
 * those ranges to move a caret or selection out of the middle of a mention. The wrapped input
 * connection makes the first backspace on a mention select it and the following delete remove it
 * whole. A text watcher reports each typed "@" to an optional listener, and getMentionList
 * extracts the mentions on request.
 */
package com.solrenor.lib.ui.input;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import com.solrenor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FIMMentionEditText extends AppCompatEditText {

    public static final String TIM_METION_TAG = "@";
    public static final Pattern TIM_MENTION_PATTERN = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+\\s");

    /**
     * Maps trigger text to its pattern, and init leaves it holding only the "@" entry.
     */
    private Map<String, Pattern> mPatternMap = new HashMap<>();
    /**
     * Holds the ranges of the coloured mentions, rebuilt by colorMentionString on each text
     * change, with from inclusive and to exclusive.
     */
    private List<Range> mRangeArrayList = new ArrayList<>();
    /**
     * Set when a backspace has selected a whole mention, so that the next delete passes through
     * and removes it.
     */
    private boolean mIsSelected;
    /**
     * Remembers the mention selected by backspace, so the selection change this causes is not
     * adjusted again.
     */
    private Range mLastSelectedRange;
    private OnMentionInputListener mOnMentionInputListener;
    private int mTIMMentionTextColor;

    public FIMMentionEditText(Context context) {
        super(context);
        init();
    }

    public FIMMentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FIMMentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wrapping the keyboard's connection sends soft-keyboard backspaces through
        // HackInputConnection.
        return new HackInputConnection(super.onCreateInputConnection(outAttrs), true, this);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Recolouring on every change keeps mRangeArrayList in step with the text that the
        // selection and delete logic read.
        colorMentionString();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Backspace sets its selection as (to, from), and isEqual accepts either order, so that
        // selection is left unchanged.
        if (mLastSelectedRange != null && mLastSelectedRange.isEqual(selStart, selEnd)) {
            return;
        }
        Range r = getRangeOfClosestMentionString(selStart, selEnd);
        // A caret or selection ending exactly at a mention's end clears the pending whole-mention
        // delete.
        if (r != null && r.to == selEnd) {
            mIsSelected = false;
        }

        Range range = getRangeOfNearbyMentionString(selStart, selEnd);
        if (range == null) {
            return;
        }
        // A caret strictly inside a mention moves to the nearer end: with range 3..9, caret 5
        // moves to 3. A selection with one end inside a mention is widened to cover it, and the
        // second setSelection uses the original selEnd.
        if (selStart == selEnd) {
            setSelection(range.getAnchorPosition(selStart));
        } else {
            if (selEnd < range.to) {
                setSelection(selStart, range.to);
            }

            if (selStart > range.from) {
                setSelection(range.from, selEnd);
            }
        }
    }


    /**
     * Sets the colour for mention strings.
     */
    public void setTIMMentionTextColor(int color) {
        mTIMMentionTextColor = color;
    }


    public void setOnMentionInputListener(OnMentionInputListener onMentionInputListener) {
        mOnMentionInputListener = onMentionInputListener;
    }

    private void init() {
        mPatternMap.clear();
        mPatternMap.put(TIM_METION_TAG, TIM_MENTION_PATTERN);
        // This is the default mention colour until setTIMMentionTextColor is called, and that
        // setter only takes effect at the next recolouring.
        mTIMMentionTextColor = getResources().getColor(R.color.font_blue);

        addTextChangedListener(new MentionTextWatcher());
    }

    /**
     * Marks every substring matching an entry of mPatternMap and records its range.
     */
    private void colorMentionString() {
        mIsSelected = false;
        if (mRangeArrayList != null) {
            mRangeArrayList.clear();
        }

        Editable s = getText();
        if (s == null || TextUtils.isEmpty(s.toString())) {
            return;
        }

        // Every ForegroundColorSpan is removed, not only the ones added here, before the mentions
        // are coloured again.
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        for (ForegroundColorSpan span : spans) {
            s.removeSpan(span);
        }

        Matcher matcher;
        String content = s.toString();
        int searchFrom = -1;
        for (Map.Entry<String, Pattern> entry : mPatternMap.entrySet()) {
            matcher = entry.getValue().matcher(content);
            while (matcher.find()) {
                String key = matcher.group();
                int start;
                // Positions come from indexOf on the matched text, searching past the previous
                // match so that repeated names land on successive occurrences. In "@a @a " the
                // first lookup finds 0 and ends at 3, and the second starts at 3 and finds 3.
                if (searchFrom != -1) {
                    start = content.indexOf(key, searchFrom);
                } else {
                    start = content.indexOf(key);
                }

                int end = start + key.length();
                // Continue searching after the current match
                searchFrom = end;

                s.setSpan(new ForegroundColorSpan(mTIMMentionTextColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mRangeArrayList.add(new Range(start, end));
            }
        }
    }


    /**
     * Returns the first mention whose range covers the whole selection, ends included; with range
     * 3..9, a caret at 9 counts.
     */
    private Range getRangeOfClosestMentionString(int selStart, int selEnd) {
        if (mRangeArrayList == null) {
            return null;
        }
        for (Range range : mRangeArrayList) {
            if (range.contains(selStart, selEnd)) {
                return range;
            }
        }
        return null;
    }

    /**
     * Returns the first mention that has selStart or selEnd strictly inside it; a caret at either
     * end does not count.
     */
    private Range getRangeOfNearbyMentionString(int selStart, int selEnd) {
        if (mRangeArrayList == null) {
            return null;
        }
        for (Range range : mRangeArrayList) {
            if (range.isWrappedBy(selStart, selEnd)) {
                return range;
            }
        }
        return null;
    }

    public List<String> getMentionList(boolean namesOnly) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(getText().toString())) {
            return list;
        }
        for (Map.Entry<String, Pattern> entry : mPatternMap.entrySet()) {
            Matcher matcher = entry.getValue().matcher(getText().toString());
            while (matcher.find()) {
                String key = matcher.group();
                if (namesOnly) {
                    key = key.substring(1, key.length() - 1);
                }
                if (!list.contains(key)) {
                    list.add(key);
                }
            }
        }
        return list;
    }


    private class Range {
        int from;
        int to;

        Range(int from, int to) {
            this.from = from;
            this.to = to;
        }

        boolean isWrappedBy(final int start, final int end) {
            return (start > from && start < to) || (end > from && end < to);
        }

        boolean contains(int start, int end) {
            return from <= start && to >= end;
        }

        boolean isEqual(final int start, final int end) {
            return (from == start && to == end) || (from == end && to == start);
        }

        /**
         * Ties go to the end: with range 3..9, anchor 6 gives 9 and anchor 5 gives 3.
         */
        int getAnchorPosition(int anchor) {
            int len1 = anchor - from;
            int len2 = to - anchor;
            int diff = len1 - len2;
            return (diff >= 0) ? to : from;
        }
    }

    private class HackInputConnection extends InputConnectionWrapper {

        private AppCompatEditText editText;


        HackInputConnection(InputConnection target, boolean mutable, FIMMentionEditText editText) {
            super(target, mutable);
            this.editText = editText;
        }

        public boolean sendKeyEvent(KeyEvent event) {
            // Backspace deletes normally when no mention covers the selection, when a mention is
            // already selected, or when the caret is at a mention's start.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DEL:
                        int selStart = editText.getSelectionStart();
                        int selEnd = editText.getSelectionEnd();
                        Range range = getRangeOfClosestMentionString(selStart, selEnd);
                        if (range == null) {
                            mIsSelected = false;
                            return super.sendKeyEvent(event);
                        } else {
                            if (mIsSelected || selStart == range.from) {
                                mIsSelected = false;
                                return super.sendKeyEvent(event);
                            } else {
                                // Otherwise the whole mention is selected and a second DEL is sent
                                // at once. Because mIsSelected is now true, that DEL reaches the
                                // wrapped connection and deletes the selection. Returning true
                                // keeps the original event from being passed on.
                                mIsSelected = true;
                                mLastSelectedRange = range;
                                setSelection(range.to, range.from);
                                sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                                return true;
                            }
                        }
                }
            }
            return super.sendKeyEvent(event);
        }

        public boolean deleteSurroundingText(int beforeLength, int afterlength) {
            // Route a single-character backspace through sendKeyEvent so mentions are deleted as a whole
            if (beforeLength == 1 && afterlength == 0) {
                // Returns true only when both the down and the up events are accepted, and the up
                // event falls through to the wrapped connection.
                return sendKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterlength);
        }
    }


    private class MentionTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only single-character insertions are checked, so pasting longer text or deleting
            // never notifies the listener.
            if (count != 1 || TextUtils.isEmpty(s)) {
                return;
            }

            char input = s.toString().charAt(start);
            for (Map.Entry<String, Pattern> entry : mPatternMap.entrySet()) {
                // The inserted character at start is compared with each trigger key, so typing "@"
                // calls onMentionCharacterInput with "@".
                if (entry.getKey().equals(String.valueOf(input))) {
                    if (mOnMentionInputListener != null) {
                        mOnMentionInputListener.onMentionCharacterInput(entry.getKey());
                    }
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public interface OnMentionInputListener {
        void onMentionCharacterInput(String s);
    }
}
