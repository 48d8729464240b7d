/*
 * A process-wide cache of chat users keyed by int uid. The ConcurrentHashMap lets different
 * threads put and get without locking; putUser replaces an earlier entry with the same id, and
 * clear empties it.
 */
package com.solrenor.lib.db;

import com.solrenor.lib.entity.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The users met in chats, by uid.
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private final Map<Integer, User> users = new ConcurrentHashMap<>();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public User getChatUser(int uid) {
        return users.get(uid);
    }

    public void putUser(User user) {
        users.put((int) user.getId(), user);
    }

    public void clear() {
        users.clear();
    }
}
