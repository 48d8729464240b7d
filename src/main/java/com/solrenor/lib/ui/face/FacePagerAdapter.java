/*
 * Splits FaceManager's emoji list into pages once, at construction, and shows each page as a
 * 7-column grid driven by a FaceAdapter. A full page holds 20 emoji and the delete key, three rows
 * exactly.
 */
package com.solrenor.lib.ui.face;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.lib.data.Emoji;
import com.solrenor.lib.fim.FaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the emoji panel (for a ViewPager2): 20 emoji and the delete key a page.
 */
public class FacePagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int COLUMNS = 7;
    /**
     * 7 × 3 − 1 = 20, leaving the last cell of three rows for the delete key.
     */
    private static final int PAGE_SIZE = COLUMNS * 3 - 1;

    private final List<List<Emoji>> pages = new ArrayList<>();
    private final FaceAdapter.OnFaceClickListener listener;

    public FacePagerAdapter(FaceAdapter.OnFaceClickListener listener) {
        this.listener = listener;
        List<Emoji> all = FaceManager.getEmojiList();
        // Example: 45 emoji give pages 0..19, 20..39 and 40..44; an empty list gives no pages.
        for (int i = 0; i < all.size(); i += PAGE_SIZE) {
            // subList views backed by the emoji list, not copies.
            pages.add(all.subList(i, Math.min(all.size(), i + PAGE_SIZE)));
        }
    }

    public List<List<Emoji>> getData() {
        return pages;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView grid = new RecyclerView(parent.getContext());
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setLayoutManager(new GridLayoutManager(parent.getContext(), COLUMNS));
        return new RecyclerView.ViewHolder(grid) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((RecyclerView) holder.itemView).setAdapter(new FaceAdapter(pages.get(position), listener));
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
