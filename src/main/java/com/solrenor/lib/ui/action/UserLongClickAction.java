package com.solrenor.lib.ui.action;

import android.view.View;

/**
 * A long press on a member's avatar mentions the member in the input of the chat on screen.
 */
public class UserLongClickAction {

    private static final UserLongClickAction INSTANCE = new UserLongClickAction();

    public static UserLongClickAction getInstance() {
        return INSTANCE;
    }

    public void onUserLongClick(View view, int uid) {
        ActionManager.ChatActions actions = ActionManager.getInstance().getChatActions();
        if (actions != null) {
            actions.mention(uid);
        }
    }
}
