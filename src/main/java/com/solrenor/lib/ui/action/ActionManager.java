/*
 * One shared instance holds the ChatActions of the chat on screen; MessageAction and
 * UserLongClickAction also reach that chat through getChatActions. onMessageClick shows a dialog
 * of copy (text types only), reply and delete, and routes the pick to the clipboard or to
 * ChatActions.
 */
package com.solrenor.lib.ui.action;

import android.app.AlertDialog;
import android.view.View;

import com.solrenor.R;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.ui.adapter.MessageListAdapter;
import com.solrenor.lib.ui.view.ReplyLayout;
import com.solrenor.lib.utils.ToastUtil;
import com.velvera.base.util.ClipboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The long-press menu of a message (copy for texts, reply, delete), and the chat on screen that
 * carries out what is picked there.
 */
public class ActionManager {

    /** What the chat on screen does for a message. */
    public interface ChatActions {
        void reply(Message message);

        void delete(Message message);

        void resend(Message message);

        void mention(int uid);
    }

    private static final ActionManager INSTANCE = new ActionManager();

    /**
     * Null until the chat registers itself; while null, onMessageClick shows no menu.
     */
    private ChatActions chatActions;

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public ChatActions getChatActions() {
        return chatActions;
    }

    public void setChatActions(ChatActions chatActions) {
        this.chatActions = chatActions;
    }

    public void onMessageClick(View anchor, Message message) {
        if (chatActions == null) {
            return;
        }
        List<String> items = new ArrayList<>();
        boolean text = isText(message);
        if (text) {
            items.add(FUIKit.getString(R.string.im_copy));
        }
        items.add(FUIKit.getString(R.string.im_reply));
        items.add(FUIKit.getString(R.string.delete));
        new AlertDialog.Builder(anchor.getContext())
                .setItems(items.toArray(new String[0]), (dialog, which) -> {
                    // Without the copy item the indexes shift by one: for a non-text message,
                    // which 0 becomes reply (1) and which 1 becomes delete (2).
                    int action = text ? which : which + 1;
                    if (action == 0) {
                        // Copies the message's summary as ReplyLayout builds it, not the raw
                        // content.
                        ClipboardUtils.copyText(ReplyLayout.summary(message));
                        ToastUtil.toastShortMessage(R.string.areadyCopy);
                    } else if (action == 1) {
                        chatActions.reply(message);
                    } else {
                        chatActions.delete(message);
                    }
                })
                .show();
    }

    private static boolean isText(Message message) {
        int type = message.getMsgtype();
        // Types that get a copy item: 1, 16, 22, 10013 and replies (17).
        return type == 1 || type == 16 || type == 22 || type == 10013 || type == MessageListAdapter.MSG_TYPE_REPLY;
    }
}
