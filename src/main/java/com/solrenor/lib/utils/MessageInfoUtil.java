/*
 * Builds outgoing Message objects, setting only type, content and chat key, plus the JSON content
 * of mention and card messages. The text and mention builders target the chat currently open in
 * ChatManagerKit.
 */
package com.solrenor.lib.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.User;
import com.solrenor.lib.fim.ChatManagerKit;

import java.util.ArrayList;

public class MessageInfoUtil {

    /**
     * A text message (type 1) for the chat on screen.
     */
    public static Message buildTextMessage(String text) {
        return buildMessage(1, text, currentChatKey());
    }

    /**
     * A text with mentions (type 16): the text, the mentioned uids and atall 1 for everyone.
     */
    public static Message buildAtMessage(String text, ArrayList<User> users, int atAll) {
        // The content is a JSON string, for example {"content":"hi","atuids":[5,9],"atall":0}, and
        // it becomes the content of a type-16 message.
        JsonObject content = new JsonObject();
        content.addProperty("content", text);
        JsonArray uids = new JsonArray();
        // An empty list gives an empty atuids array. A null list throws NullPointerException.
        for (User user : users) {
            uids.add(user.getId());
        }
        content.add("atuids", uids);
        content.addProperty("atall", atAll);
        return buildMessage(16, content.toString(), currentChatKey());
    }

    public static Message buildMessage(int type, String content, long chatKey) {
        Message message = new Message();
        message.setMsgtype(type);
        message.setContent(content);
        message.setChatkey(chatKey);
        return message;
    }

    /**
     * The content of a card message (type 7) showing the user.
     */
    public static String buildMemberCard(int fid, long id, String nickName, String headUrl) {
        // A null nickName or headUrl is written as JSON null.
        JsonObject card = new JsonObject();
        card.addProperty("fid", fid);
        card.addProperty("uid", id);
        card.addProperty("nickname", nickName);
        card.addProperty("headurl", headUrl);
        return card.toString();
    }

    private static long currentChatKey() {
        ChatInfo chatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
        // With no chat open, the chat key is 0.
        return chatInfo == null ? 0 : chatInfo.getChatId();
    }
}
