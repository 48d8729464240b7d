package com.velvera.base.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftKeyBoardUtil {

    // Until a keyboard has been measured: a common keyboard height.
    private static int softKeyBoardHeight = ScreenUtil.getPxByDp(260);

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    public static void hideKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** The height of the keyboard when it was last open. */
    public static int getSoftKeyBoardHeight() {
        return softKeyBoardHeight;
    }

    /**
     * Tells the listener when the keyboard opens or closes over root's window: the window's visible
     * part shrinks by more than a quarter of the screen while it is open.
     */
    public static void addSoftKeyboardStateListener(View root, SoftKeyboardStateListener listener) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean open;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screen = root.getRootView().getHeight();
                int hidden = screen - visible.bottom;
                if (!open && hidden > screen / 4) {
                    open = true;
                    softKeyBoardHeight = hidden;
                    listener.onSoftKeyboardOpened(hidden);
                } else if (open && hidden <= screen / 4) {
                    open = false;
                    listener.onSoftKeyboardClosed();
                }
            }
        });
    }
}
