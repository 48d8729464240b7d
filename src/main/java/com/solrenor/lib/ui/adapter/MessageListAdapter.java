/*
 * Adapter positions are one ahead of the provider's list: position 0 is the header and position p
 * shows message p-1. A row's view type is its message's msgtype (the header's is TYPE_HEADER), and
 * onCreateViewHolder maps types to holders, falling back to the text holder.
 * notifyDataSourceChanged turns changes given in provider indexes into adapter positions. The
 * loading flag drives the header spinner: showLoading sets it and a head insert clears it.
 */
package com.solrenor.lib.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.solrenor.R;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.ui.IChatProvider;
import com.solrenor.lib.ui.holder.MessageAudioHolder;
import com.solrenor.lib.ui.holder.MessageBaseHolder;
import com.solrenor.lib.ui.holder.MessageCardHolder;
import com.solrenor.lib.ui.holder.MessageCopyHolder;
import com.solrenor.lib.ui.holder.MessageFileHolder;
import com.solrenor.lib.ui.holder.MessageHeaderHolder;
import com.solrenor.lib.ui.holder.MessageImageHolder;
import com.solrenor.lib.ui.holder.MessageReplyHolder;
import com.solrenor.lib.ui.holder.MessageTextHolder;
import com.solrenor.lib.ui.holder.MessageVoiceHolder;
import com.velvera.base.adapter.BaseAdapter;

/**
 * The rows of a chat: row 0 is the header (the spinner while older messages load), then the
 * provider's messages, each with the holder of its type.
 */
public class MessageListAdapter extends BaseAdapter<MessageBaseHolder> {

    /** A reply: content is a MessageReply (the text and the quoted message). */
    public static final int MSG_TYPE_REPLY = 17;
    /** A voice call record: content is a MessageVoice. */
    public static final int MSG_TYPE_CALL = 18;
    /**
     * View type of row 0; all other rows use the message's msgtype.
     */
    private static final int TYPE_HEADER = -1;

    /**
     * Null means only the header row is shown.
     */
    private IChatProvider provider;
    private boolean loading;

    public void setDataSource(IChatProvider provider) {
        this.provider = provider;
        notifyDataSetChanged();
    }

    public void showLoading() {
        loading = true;
        notifyItemChanged(0);
    }

    public Message getItem(int position) {
        // Null for the header, without a provider, or past the end. Example: 5 messages map
        // positions 1..5 to indexes 0..4; position 6 gives null.
        if (position <= 0 || provider == null || position > provider.getDataSource().size()) {
            return null;
        }
        return provider.getDataSource().get(position - 1);
    }

    @Override
    public int getItemCount() {
        // One more than the messages, for the header.
        return provider == null ? 1 : provider.getDataSource().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; any other position expects a message there.
        return position == 0 ? TYPE_HEADER : getItem(position).getMsgtype();
    }

    @NonNull
    @Override
    public MessageBaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Header built in code: full width, with a centered spinner whose id is R.id.progress.
            FrameLayout header = new FrameLayout(parent.getContext());
            ProgressBar progress = new ProgressBar(parent.getContext());
            progress.setId(R.id.progress);
            header.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new MessageHeaderHolder(header, this);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_adapter_item_content, parent, false);
        switch (viewType) {
            // Types 3 and 4 (video and image) share the image holder; 2 is voice clips, 15 files.
            case 2:
                return new MessageAudioHolder(view, this);
            case 3:
            case 4:
                return new MessageImageHolder(view, this);
            case 7:
                return new MessageCardHolder(view, this);
            case 15:
                return new MessageFileHolder(view, this);
            case 10013:
                return new MessageCopyHolder(view, this);
            case MSG_TYPE_REPLY:
                return new MessageReplyHolder(view, this);
            case MSG_TYPE_CALL:
                return new MessageVoiceHolder(view, this);
            default:
                return new MessageTextHolder(view, this);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageBaseHolder holder, int position) {
        if (holder instanceof MessageHeaderHolder) {
            ((MessageHeaderHolder) holder).setLoadingStatus(loading);
        }
        holder.layoutViews(getItem(position), position);
    }

    /**
     * type: 1 refresh all, 2 head insert (value = count), 3 tail insert (count), 4 update
     * (value = index), 5 delete (index), 6 clear.
     */
    public void notifyDataSourceChanged(int type, int value) {
        switch (type) {
            case 2:
                // Head insert: the new messages go in at position 1, below the header; loading is
                // cleared and row 0 rebound to stop the spinner. Example: 20 older messages become
                // positions 1..20.
                loading = false;
                notifyItemChanged(0);
                notifyItemRangeInserted(1, value);
                break;
            case 3:
                // The provider already holds the new messages, so the first new position is count
                // minus value. Example: 10 messages plus 3 gives 14 rows, inserting 3 at 11.
                notifyItemRangeInserted(getItemCount() - value, value);
                break;
            case 4:
                // Provider index plus one for the header, in updates and deletes alike.
                notifyItemChanged(value + 1);
                break;
            case 5:
                notifyItemRemoved(value + 1);
                break;
            default:
                // Refresh (1), clear (6) and any other type redraw every row.
                notifyDataSetChanged();
                break;
        }
    }
}
