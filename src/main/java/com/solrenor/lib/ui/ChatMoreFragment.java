package com.solrenor.lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.R;
import com.solrenor.lib.FUIKitCallBack;
import com.solrenor.lib.widget.BaseInputFragment;
import com.velvera.base.adapter.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" panel of the input bar: its actions in a grid. Pickers started from it hand their
 * result to the callback.
 */
public class ChatMoreFragment extends BaseInputFragment {

    private final List<ChatMoreAction> actions = new ArrayList<>();
    private FUIKitCallBack<Uri> callback;

    public void setActions(List<ChatMoreAction> actions) {
        this.actions.clear();
        this.actions.addAll(actions);
    }

    public void setCallback(FUIKitCallBack<Uri> callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        grid.setAdapter(new BaseAdapter<BaseAdapter.BaseViewHolder>() {
            @NonNull
            @Override
            public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new BaseViewHolder(inflater.inflate(R.layout.item_chat_more_action, parent, false), this);
            }

            @Override
            public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
                ChatMoreAction action = actions.get(position);
                holder.getImageView(R.id.imgIcon).setImageResource(action.getIconRes());
                holder.getTextView(R.id.tvName).setText(action.getTitle());
                holder.itemView.setOnClickListener(action.getListener());
            }

            @Override
            public int getItemCount() {
                return actions.size();
            }
        });
        return grid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || callback == null) {
            return;
        }
        Uri uri = data != null ? data.getData() : null;
        if (uri != null) {
            callback.onSuccess(uri);
        } else {
            callback.onError("chat", requestCode, getString(R.string.im_pick_failed));
        }
    }
}
