/*
 * Holds one process-wide record of the chat on screen and a mutable list of users. Setting a new
 * chat empties that list, so picks never carry over from one chat to the next.
 */
package com.solrenor.lib.fim;

import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.entity.User;

import java.util.ArrayList;

/**
 * The chat on screen and the users picked with "@" in its input.
 */
public class ChatManagerKit {

    private static final ChatManagerKit INSTANCE = new ChatManagerKit();

    private ChatInfo currentChatInfo;
    private final ArrayList<User> userList = new ArrayList<>();

    public static ChatManagerKit getInstance() {
        return INSTANCE;
    }

    public ChatInfo getCurrentChatInfo() {
        return currentChatInfo;
    }

    public void setCurrentChatInfo(ChatInfo chatInfo) {
        currentChatInfo = chatInfo;
        userList.clear();
    }

    /**
     * Returns the live list rather than a copy, so callers add picks to it directly.
     */
    public ArrayList<User> getUserList() {
        return userList;
    }

    public void clearUser() {
        userList.clear();
    }
}
