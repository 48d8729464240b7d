package com.solrenor.lib.entity;

import com.google.gson.Gson;

/**
 * A chat message. msgtype: 1 text, 2 audio, 3 video, 4 image, 7 card, 15 file, 16 text with @,
 * 19 ad, 22 channel text, 10001 join request, 10012 room notice, 10013 copy id, 1000000 notice
 * row, 1000001 header row. status: 1 sending, 2 sent, 3 failed. msgtime is in seconds.
 */
public class Message {
    private Long id;
    private int chatmsgno;
    private String clientkey;
    private long chatkey;
    private int uid;
    private String nickname;
    private String headurl;
    private int msgtype;
    private String content;
    private long msgtime;
    private int status;
    private int isRead;
    private boolean isSelf;
    /** 1 admin, 2 owner */
    private int isAdmin;
    private int vipLevel;

    /** content parsed once for media and file messages */
    private transient MessageInfo messageInfo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getChatmsgno() {
        return chatmsgno;
    }

    public void setChatmsgno(int chatmsgno) {
        this.chatmsgno = chatmsgno;
    }

    public String getClientkey() {
        return clientkey;
    }

    public void setClientkey(String clientkey) {
        this.clientkey = clientkey;
    }

    public long getChatkey() {
        return chatkey;
    }

    public void setChatkey(long chatkey) {
        this.chatkey = chatkey;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        messageInfo = null;
    }

    public long getMsgtime() {
        return msgtime;
    }

    public void setMsgtime(long msgtime) {
        this.msgtime = msgtime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public boolean getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * The payload of an audio, video, image or file message; null for other types or content that
     * is not such a payload. The same object is returned until the content changes.
     */
    public MessageInfo getMessageInfo() {
        if (messageInfo == null && content != null
                && (msgtype == 2 || msgtype == 3 || msgtype == 4 || msgtype == 15)) {
            try {
                messageInfo = new Gson().fromJson(content, MessageInfo.class);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return messageInfo;
    }
}
