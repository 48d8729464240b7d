// Stand-in for SwipeBackLayout's SwipeBackLayout (me.imid:swipebacklayout): keeps whether the
// swipe-to-close gesture is on; the gesture itself is not reproduced.
package me.imid.swipebacklayout.lib;

public class SwipeBackLayout {

    private boolean mEnable = true;

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public boolean isEnableGesture() {
        return mEnable;
    }
}
