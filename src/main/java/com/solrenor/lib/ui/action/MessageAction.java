package com.solrenor.lib.ui.action;

import com.solrenor.lib.entity.Message;

/**
 * Sends a message that failed again, in the chat on screen.
 */
public class MessageAction {

    private static final MessageAction INSTANCE = new MessageAction();

    public static MessageAction getInstance() {
        return INSTANCE;
    }

    public void sendMessageAgain(Message message) {
        ActionManager.ChatActions actions = ActionManager.getInstance().getChatActions();
        if (actions != null && message.getIsSelf() && message.getStatus() != 2) {
            actions.resend(message);
        }
    }
}
