package com.velvera.base.adapter;

/**
 * A BaseHeaderAdapter for lists that load as a whole: startLoading shows the loading row (in place
 * of the empty row) until finishLoadMore.
 */
public abstract class BaseRefreshAdapter<A extends BaseAdapter<?>> extends BaseHeaderAdapter<A> {

    public BaseRefreshAdapter(A adapter) {
        super(adapter);
    }

    @Override
    public int getHeaderLayout() {
        return 0;
    }

    @Override
    public void bindHeader(BaseAdapter.BaseViewHolder holder) {
    }

    /** 0 for no empty row. */
    public int getEmptyLayoutWhenNoData() {
        return 0;
    }

    @Override
    public final int getEmptyLayout() {
        return getEmptyLayoutWhenNoData();
    }

    public void startLoading() {
        setLoading();
    }

    public void onDataChanged() {
        notifyDataSetChanged();
    }

    /** Redraws the wrapped adapter's row at innerIndex. */
    public void onItemDataChanged(int innerIndex) {
        notifyItemChanged(innerIndex + (getHeaderLayout() != 0 ? 1 : 0));
    }
}
