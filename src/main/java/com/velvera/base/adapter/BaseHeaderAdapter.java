package com.velvera.base.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Wraps an adapter and adds full-width rows around its rows: a header first (when getHeaderLayout
 * is not 0), an empty row in place of the rows when there are none (when getEmptyLayout is not 0),
 * and a loading row last while loading. The wrapped adapter keeps its own positions, from 0.
 * With a load-more listener, the loading row appears after the rows while more may come and asks
 * for the next page when it is shown; finishLoadMore ends that load.
 */
public abstract class BaseHeaderAdapter<A extends BaseAdapter<?>> extends RecyclerView.Adapter<BaseAdapter.BaseViewHolder> {

    /** The view type of the header, empty and loading rows. */
    public static final int TYPE_FULL_ROW = 26215;
    private static final int LOADING_ROW = -1;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final A adapter;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    private boolean hasMore = true;

    public BaseHeaderAdapter(A adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headerCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public A getAdapter() {
        return adapter;
    }

    /** 0 for no header. */
    public abstract int getHeaderLayout();

    public abstract void bindHeader(BaseAdapter.BaseViewHolder holder);

    /** Binds the loading row. */
    public void bindMore(BaseAdapter.BaseViewHolder holder) {
    }

    /** 0 for no empty row. */
    public int getEmptyLayout() {
        return 0;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Shows the loading row until finishLoadMore. */
    void setLoading() {
        loading = true;
        notifyDataSetChanged();
    }

    public void finishLoadMore(boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return getHeaderLayout() != 0 ? 1 : 0;
    }

    private boolean showEmpty() {
        return adapter.getItemCount() == 0 && !loading && getEmptyLayout() != 0;
    }

    private boolean showLoading() {
        return loading || loadMoreListener != null && hasMore && adapter.getItemCount() > 0;
    }

    @Override
    public int getItemCount() {
        int rows = adapter.getItemCount();
        return headerCount() + (rows == 0 && showEmpty() ? 1 : rows) + (showLoading() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int inner = position - headerCount();
        if (inner < 0 || showEmpty() || inner >= adapter.getItemCount()) return TYPE_FULL_ROW;
        return adapter.getItemViewType(inner);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public BaseAdapter.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FULL_ROW) {
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new FullRow(row);
        }
        return ((RecyclerView.Adapter<BaseAdapter.BaseViewHolder>) (RecyclerView.Adapter<?>) adapter).onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull BaseAdapter.BaseViewHolder holder, int position) {
        int inner = position - headerCount();
        if (inner < 0) {
            bindHeader(fill(holder, getHeaderLayout()));
        } else if (showEmpty()) {
            fill(holder, getEmptyLayout());
        } else if (inner >= adapter.getItemCount()) {
            bindMore(fill(holder, LOADING_ROW));
            if (!loading && loadMoreListener != null) {
                loading = true;
                // Not during the bind: the listener may change the rows.
                holder.itemView.post(loadMoreListener::onLoadMore);
            }
        } else {
            holder.setPositionOffset(headerCount());
            ((RecyclerView.Adapter<BaseAdapter.BaseViewHolder>) (RecyclerView.Adapter<?>) adapter).onBindViewHolder(holder, inner);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseAdapter.BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        int inner = position - headerCount();
        if (payloads.isEmpty() || getItemViewType(position) == TYPE_FULL_ROW) {
            onBindViewHolder(holder, position);
        } else {
            holder.setPositionOffset(headerCount());
            ((RecyclerView.Adapter<BaseAdapter.BaseViewHolder>) (RecyclerView.Adapter<?>) adapter).onBindViewHolder(holder, inner, payloads);
        }
    }

    /** Puts the layout into a full-width row (once) and returns a holder of its views. */
    private BaseAdapter.BaseViewHolder fill(BaseAdapter.BaseViewHolder row, int layout) {
        FrameLayout frame = ((FullRow) row).frame;
        Object tag = frame.getTag();
        if (tag instanceof Row && ((Row) tag).layout == layout) return ((Row) tag).holder;
        frame.removeAllViews();
        View view;
        if (layout == LOADING_ROW) {
            ProgressBar progress = new ProgressBar(frame.getContext());
            int padding = (int) (frame.getResources().getDisplayMetrics().density * 8);
            progress.setPadding(padding, padding, padding, padding);
            view = progress;
            frame.addView(view, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        } else {
            view = LayoutInflater.from(frame.getContext()).inflate(layout, frame, false);
            frame.addView(view);
        }
        Row newRow = new Row(layout, new BaseAdapter.BaseViewHolder(view, null));
        frame.setTag(newRow);
        return newRow.holder;
    }

    /**
     * The holder of a full-width row keeps its frame: a list may wrap itemView in a view of its own
     * (SwipeRecyclerView puts each row into a swipe layout).
     */
    private static final class FullRow extends BaseAdapter.BaseViewHolder {
        final FrameLayout frame;

        FullRow(FrameLayout frame) {
            super(frame, null);
            this.frame = frame;
        }
    }

    private static final class Row {
        final int layout;
        final BaseAdapter.BaseViewHolder holder;

        Row(int layout, BaseAdapter.BaseViewHolder holder) {
            this.layout = layout;
            this.holder = holder;
        }
    }
}
