/*
 * Turns a message's content string into the typed payload of one special message kind with one
 * shared Gson instance. Every public method delegates to parse, which returns null unless the
 * trimmed content starts with "{" and Gson reads it without a JsonParseException.
 */
package com.solrenor.lib.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solrenor.lib.data.MessageAd;
import com.solrenor.lib.data.MessageCard;
import com.solrenor.lib.data.MessageChannel;
import com.solrenor.lib.data.MessageCopy;
import com.solrenor.lib.data.MessageReply;
import com.solrenor.lib.data.MessageVoice;

/**
 * The JSON payloads of the special message types; each returns null for content that is not one.
 */
public class EntityUtil {

    private static final Gson GSON = new Gson();

    public static MessageAd getAdMessage(String content) {
        return parse(content, MessageAd.class);
    }

    public static MessageChannel getChannelMessage(String content) {
        return parse(content, MessageChannel.class);
    }

    public static MessageCard getMessageCard(String content) {
        return parse(content, MessageCard.class);
    }

    public static MessageCopy getCopyMessage(String content) {
        return parse(content, MessageCopy.class);
    }

    public static MessageAT getATMessage(Message message) {
        // A null message gives null rather than failing on getContent().
        return message == null ? null : parse(message.getContent(), MessageAT.class);
    }

    public static MessageReply getMessageReply(String content) {
        return parse(content, MessageReply.class);
    }

    public static MessageVoice getMessageVoice(String content) {
        return parse(content, MessageVoice.class);
    }

    private static <T> T parse(String content, Class<T> type) {
        // Plain text such as "hello" never reaches Gson, and leading spaces before the brace still
        // pass because only the check trims.
        if (content == null || !content.trim().startsWith("{")) {
            return null;
        }
        try {
            return GSON.fromJson(content, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
