/*
 * Extends the message list view with three callbacks held in inherited fields: a tap on empty
 * space, loading more when the top is reached, and reaching the bottom. Touch interception watches
 * each finger-up event to tell taps on blank space from taps on message content, and always lets
 * the base class decide interception. The idle scroll handler uses the LinearLayoutManager
 * positions to trigger load-more and the bottom callback. The layout manager must be a
 * LinearLayoutManager, because several methods cast to it.
 */
package com.solrenor.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.lib.ui.adapter.MessageListAdapter;
import com.velvera.base.adapter.BaseAdapter;

/**
 * 消息列表区域
 */
public class MessageLayout extends MessageLayoutUI {

    /**
     * Codes for kinds of change to the list data, each a distinct value from 0 to 6.
     */
    public static final int DATA_CHANGE_TYPE_REFRESH = 0;
    public static final int DATA_CHANGE_TYPE_LOAD = 1;
    public static final int DATA_CHANGE_TYPE_ADD_FRONT = 2;
    public static final int DATA_CHANGE_TYPE_ADD_BACK = 3;
    public static final int DATA_CHANGE_TYPE_UPDATE = 4;
    public static final int DATA_CHANGE_TYPE_DELETE = 5;
    public static final int DATA_CHANGE_TYPE_CLEAR = 6;

    public MessageLayout(Context context) {
        super(context);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnEmptySpaceClickListener getEmptySpaceClickListener() {
        return mEmptySpaceClickListener;
    }

    public void setEmptySpaceClickListener(OnEmptySpaceClickListener emptySpaceClickListener) {
        this.mEmptySpaceClickListener = emptySpaceClickListener;
    }

    /**
     * 滑动到顶部，展示更多消息的listener
     */
    public void setLoadMoreMessageHandler(OnLoadMoreHandler handler) {
        this.mHandler = handler;
    }

    /**
     * 滑动到底部的listener
     */
    public void setOnScrollBottomHandler(OnScrollBottomHandler scrollBottomHandler) {
        this.mScrollBottomHandler = scrollBottomHandler;
    }

    /**
     * 空白区域点击事件
     */
    public interface OnEmptySpaceClickListener {
        /**
         * 点击事件
         */
        void onClick();
    }

    public interface OnScrollBottomHandler {
        /**
         * 滑动到底部
         */
        void onScrollBottom();
    }

    /**
     * 查看更多消息事件
     */
    public interface OnLoadMoreHandler {
        /**
         * 加载更多
         */
        void loadMore();
    }


    @Override
    protected void postSetAdapter(MessageListAdapter adapter) {
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            public static final int ITEM_CLICK_CODE = 773966382;

            @Override
            public void onItemClick(View view, int position) {

            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP) {
            // getX/getY are view-local coordinates. A null result means the finger lifted over no
            // row, which counts as an empty-space tap.
            View view = findChildViewUnder(e.getX(), e.getY());
            if (view == null) {
                if (mEmptySpaceClickListener != null) {
                    mEmptySpaceClickListener.onClick();
                }
            } else {
                if (view instanceof ViewGroup) {
                    ViewGroup vg = ((ViewGroup) view);
                    int size = vg.getChildCount();
                    float x = e.getRawX();
                    float y = e.getRawY();
                    View targetView = null;
                    // Goes from the last child to the first, so the child drawn on top wins when
                    // children overlap. Bounds are compared in screen coordinates using raw
                    // positions and measured sizes. For example, a child at screen (100,500) sized
                    // 200x80 contains (250,560) but not (50,560).
                    for (int i = size - 1; i >= 0; i--) {
                        View child = vg.getChildAt(i);
                        int[] location = new int[2];
                        child.getLocationOnScreen(location);
                        if (x >= location[0] && x <= location[0] + child.getMeasuredWidth() && y >= location[1] &&
                                y <= location[1] + child.getMeasuredHeight()) {
                            targetView = child;
                            break;
                        }
                    }

                    // The row was hit but none of its children was, for example on the row's
                    // padding, so this also counts as empty space. A row that is not a ViewGroup
                    // never triggers the callback.
                    if (targetView == null) {
                        if (mEmptySpaceClickListener != null) {
                            mEmptySpaceClickListener.onClick();
                        }
                    }
                }
            }
        }
        // Only observes the event. Interception is always left to the base class.
        return super.onInterceptTouchEvent(e);

    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            if (mHandler != null) {// 加载更多消息
                LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
                // Both calls return -1 when no item is fully visible, so the top check below fails
                // in that case.
                int firstCompletePos = manager.findFirstCompletelyVisibleItemPosition();
                int lastCompletePos = manager.findLastCompletelyVisibleItemPosition();
                if (firstCompletePos == 0) { // 已经到顶部，需要加载更多消息
                    // Loads only when the list is longer than what fits on screen. With 30 items
                    // and positions 0 to 9 fully visible, 10 < 30 triggers a load. With 5 items
                    // all shown, 5 < 5 does not.
                    if (lastCompletePos - firstCompletePos + 1 < getAdapter().getItemCount()) {
                        // 所有item大于整个界面，才展示加载更多
                        if (getAdapter() instanceof MessageListAdapter) {
                            ((MessageListAdapter) getAdapter()).showLoading();
                        }
                        mHandler.loadMore();
                    }
                }
            }

            // The bottom callback also requires a load-more handler to be set.
            if (mHandler != null && mScrollBottomHandler != null) {
                LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
                int totalCount = manager.getChildCount();
                int firstVisbleItemPostion = manager.findFirstVisibleItemPosition();
                int count = manager.getItemCount();
                // The attached child count plus the first visible position reaches the item count
                // at the end. For example, 10 children from position 20 with 30 items gives 30 >=
                // 30.
                if (totalCount + firstVisbleItemPostion >= count) {//滚动到底部了
                    mScrollBottomHandler.onScrollBottom();
                }
            }
        }
    }


    public void scrollToEnd() {
        if (getAdapter() != null) {
            // Jumps to the last index, item count minus 1. With no adapter set, it does nothing.
            scrollToPosition(getAdapter().getItemCount() - 1);
        }
    }

    public boolean checkIfScrollToBottom() {
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int totalCount = manager.getChildCount();
        int firstVisbleItemPostion = manager.findFirstVisibleItemPosition();
        int count = manager.getItemCount();

        // Uses a slack of five items, so being close to the end counts as the bottom. For example,
        // first visible 20 with 8 children and 32 items gives 33 >= 32, which is true.
        return totalCount + firstVisbleItemPostion + 5 >= count;
    }
}
