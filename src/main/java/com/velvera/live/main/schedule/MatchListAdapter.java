/*
 * Wraps an inner RecyclerView adapter of matches in BaseRefreshAdapter, which supplies the no-data
 * layout, and passes getData and setData straight through to it. The inner adapter opens a match's
 * room on a row click and routes star clicks to the child-click listener. It draws each star from
 * GlobalViewModel.isStar, so a row's icon changes only when that row is bound again.
 */
package com.velvera.live.main.schedule;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.velvera.base.adapter.BaseAdapter;
import com.velvera.base.adapter.BaseRefreshAdapter;
import com.velvera.base.util.ExtKt;
import com.velvera.base.util.TimeFormatter;
import com.velvera.live.R;
import com.velvera.live.api.GlobalViewModel;
import com.velvera.live.entity.Match;

import java.util.List;

/**
 * A list of matches with a star button (ivCollect) on each row, and a "no data" row when empty.
 */
public class MatchListAdapter extends BaseRefreshAdapter<MatchListAdapter.Adapter> {

    public MatchListAdapter() {
        super(new Adapter());
    }

    public List<Match> getData() {
        return getAdapter().getData();
    }

    public void setData(List<Match> data) {
        getAdapter().setData(data);
    }

    @Override
    public int getEmptyLayoutWhenNoData() {
        // Layout shown in place of the rows when the match list is empty.
        return R.layout.layout_fr_no_data;
    }

    public static class Adapter extends BaseAdapter<BaseAdapter.BaseViewHolder> {

        /**
         * Null until setData is called; getItemCount treats null as zero rows.
         */
        private List<Match> data;

        /** A row opens its match room (a list may set its own item listener instead). */
        public Adapter() {
            setOnItemClickListener((view, position) -> {
                // Looks up the clicked position in the current list, so the room that opens
                // belongs to the match shown in that row now.
                Match match = data.get(position);
                GlobalViewModel.INSTANCE.jumpToRoom(view.getContext(), match.getId(), match.getType());
            });
        }

        public List<Match> getData() {
            return data;
        }

        public void setData(List<Match> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return ExtKt.newBaseViewHolder(parent, R.layout.item_match_list, this);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            Match match = data.get(position);
            holder.setOnClickListener();
            // Star clicks are routed to the child-click listener instead of the row click that
            // opens the room.
            holder.addOnChildClickListener(R.id.ivCollect);
            holder.getTextView(R.id.tvType).setText(match.getShortNameZh());
            // matchTime is in seconds, so times 1000 gives ms, formatted as month-day and
            // hours:minutes.
            holder.getTextView(R.id.tvTime).setText(TimeFormatter.INSTANCE.format(match.getMatchTime() * 1000, "MM-dd HH:mm"));
            holder.getTextView(R.id.tvStatus).setText(match.getStatus());
            holder.getTextView(R.id.tvHome).setText(match.getHomeName());
            holder.getTextView(R.id.tvAway).setText(match.getAwayName());
            // When showScore is true the text reads, for example, "2 - 1"; otherwise it reads
            // "VS".
            holder.getTextView(R.id.tvScore).setText(match.showScore() ? match.getHomeScore() + " - " + match.getAwayScore() : "VS");
            // The icon shows the starred image when GlobalViewModel reports the match as starred,
            // and the plain one otherwise.
            holder.getImageView(R.id.ivCollect).setImageResource(
                    GlobalViewModel.INSTANCE.isStar(match) ? R.mipmap.ic_collected : R.mipmap.ic_collect);
        }
    }
}
