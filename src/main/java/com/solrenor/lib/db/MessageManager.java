package com.solrenor.lib.db;

import com.solrenor.lib.entity.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages known on this device, by chat, in the order they were numbered.
 */
public class MessageManager {

    private static final MessageManager INSTANCE = new MessageManager();

    private final Map<Long, List<Message>> chats = new HashMap<>();

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the message, replacing the one with the same client key or id; a numbered one goes
     * before those numbered higher (older pages arrive after the newest message).
     */
    public synchronized void updateMessage(Message message) {
        List<Message> list = chats.get(message.getChatkey());
        if (list == null) {
            list = new ArrayList<>();
            chats.put(message.getChatkey(), list);
        }
        for (int i = 0; i < list.size(); i++) {
            Message old = list.get(i);
            if (old == message || same(old, message)) {
                list.set(i, message);
                return;
            }
        }
        int at = list.size();
        while (message.getChatmsgno() > 0 && at > 0 && list.get(at - 1).getChatmsgno() > message.getChatmsgno()) {
            at--;
        }
        list.add(at, message);
    }

    public synchronized List<Message> getMessages(long chatKey) {
        List<Message> list = chats.get(chatKey);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized void clear() {
        chats.clear();
    }

    private static boolean same(Message a, Message b) {
        if (a.getClientkey() != null && !a.getClientkey().isEmpty() && a.getClientkey().equals(b.getClientkey())) {
            return true;
        }
        return a.getId() != null && a.getId().equals(b.getId());
    }
}
