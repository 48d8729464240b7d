/*
 * One page of the emoji grid: positions below the page size show emoji, and one extra last
 * position shows the delete key. Each cell is an ImageView built in code, and its click goes to
 * the OnFaceClickListener as clickFace or delete.
 */
package com.solrenor.lib.ui.face;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.R;
import com.solrenor.lib.data.Emoji;
import com.solrenor.lib.fim.FaceManager;

import java.util.List;

/**
 * One page of the emoji panel: its emoji, then the delete key.
 */
public class FaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnFaceClickListener {
        void clickFace(Emoji emoji);

        void delete();
    }

    private final List<Emoji> emojis;
    private final OnFaceClickListener listener;

    public FaceAdapter(List<Emoji> emojis, OnFaceClickListener listener) {
        this.emojis = emojis;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        // Row height is dp35 and the width fills the grid column; the padding on every side is a
        // sixth of that height, e.g. 35 px gives 5 px.
        int size = parent.getResources().getDimensionPixelSize(R.dimen.dp35);
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = size / 6;
        image.setPadding(padding, padding, padding, padding);
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView image = (ImageView) holder.itemView;
        // The position one past the emoji is the delete key.
        if (position == emojis.size()) {
            image.setImageResource(R.mipmap.ic_face_delete);
            image.setOnClickListener(v -> listener.delete());
        } else {
            Emoji emoji = emojis.get(position);
            // The bitmap is looked up by the emoji's filter text.
            image.setImageBitmap(FaceManager.getEmoji(emoji.getFilter()));
            image.setOnClickListener(v -> listener.clickFace(emoji));
        }
    }

    @Override
    public int getItemCount() {
        // Plus one for the delete key.
        return emojis.size() + 1;
    }
}
