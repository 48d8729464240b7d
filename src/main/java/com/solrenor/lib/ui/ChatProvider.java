/*
 * Holds the ordered list of chat messages behind the message list and tells the adapter about each
 * change to it. Incoming messages first go through checkExist. It drops any message already
 * present, matched either by chatmsgno or by the same client key and uid, and in the second case
 * it copies the new chatmsgno onto the stored copy. Batch paths then patch the matched entries in
 * place with updateTIMMessageStatus instead of appending them. Every change that notifies the
 * adapter goes through updateAdapter, whose type code tells the adapter how the list changed.
 */
package com.solrenor.lib.ui;

import android.text.TextUtils;

import com.solrenor.lib.entity.Message;
import com.solrenor.lib.ui.adapter.MessageListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * 聊天界面的数据提供者
 */
public class ChatProvider implements IChatProvider {

    /**
     * 消息列表适配器
     */
    private MessageListAdapter mAdapter;
    /**
     * 消息数据源
     */
    private ArrayList<Message> mDataSource = new ArrayList<>();
    /**
     * Optional; notifyTyping does nothing while this is null.
     */
    private TypingListener mTypingListener;

    public interface TypingListener {
        void onTyping();
    }

    @Override
    public List<Message> getDataSource() {
        // Returns the live field rather than a copy, so changes made through it bypass adapter
        // notification.
        return mDataSource;
    }

    @Override
    public boolean addMessageList(List<Message> messages, boolean isHead) {
        // Known messages are filtered out first, so the adapter is told the filtered count, not
        // messages.size().
        List<Message> msgs = new ArrayList<>();
        for (Message msg : messages) {
            if (checkExist(msg)) {
                continue;
            }
            msgs.add(msg);
        }
        boolean res;
        if (isHead) {
            // Inserting at index 0 keeps the batch's own order ahead of existing items: a list [C,
            // D] plus a batch [A, B] gives [A, B, C, D].
            res = mDataSource.addAll(0, msgs);
            updateAdapter(2, msgs.size());
        } else {
            res = mDataSource.addAll(msgs);
            updateAdapter(3, msgs.size());
        }
        return res;
    }

    private boolean checkExist(Message message) {
        if (message == null) {
            return false;
        }
        // The scan runs from the newest end. A stored chatmsgno of 0 never counts as a match, so
        // such entries can only match through the client-key branch below.
        int chatmsgno = message.getChatmsgno();
        for (int i = mDataSource.size() - 1; i >= 0; i--) {
            Message  msg = mDataSource.get(i);
            int c = msg.getChatmsgno();
            if (c != 0 && c == chatmsgno) {
                return true;
            }
            String clientkey = msg.getClientkey();
            // The same non-empty client key and the same uid identify the stored copy of this
            // message. Its chatmsgno is overwritten so later lookups by chatmsgno find it.
            if (!TextUtils.isEmpty(clientkey) && clientkey.equals(message.getClientkey())) {
                if (message.getUid() == msg.getUid()) {
                    mDataSource.get(i).setChatmsgno(message.getChatmsgno()); //本地更新
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean deleteMessageList(List<Message> messages) {
        // Each stored message is compared with every requested one by chatmsgno. The adapter gets
        // one delete per removed row, using the index at the moment of removal. The method returns
        // false in every case.
        for (int i = 0; i < mDataSource.size(); i++) {
            for (int j = 0; j < messages.size(); j++) {
                if (mDataSource.get(i).getChatmsgno() == messages.get(j).getChatmsgno()) {
                    mDataSource.remove(i);
                    updateAdapter(5, i);
                    // 删除后下一条消息移到了当前位置，需要重新检查
                    i--;
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public boolean updateMessageList(List<Message> messages) {
        // Only messages that checkExist recognises are applied; unknown ones are ignored rather
        // than added.
        Iterator<Message> iterator = messages.iterator();
        while (iterator.hasNext()) {
            Message msg = iterator.next();
            if (checkExist(msg)) {
                updateTIMMessageStatus(msg);
            }
        }
        return false;
    }

    public boolean addMessageInfoList(List<Message> messages) {
        // A null or empty batch still triggers a full refresh (type 1) and returns false.
        if (messages == null || messages.size() == 0) {
            updateAdapter(1, 0);
            return false;
        }
        boolean res = false;
        Iterator<Message> iterator = messages.iterator();
        List<Message> msgs = new ArrayList<>();
        while (iterator.hasNext()) {
            Message msg = iterator.next();
            if (checkExist(msg)) {
                updateTIMMessageStatus(msg);
                continue;
            }
            msgs.add(msg);
        }
        // When every message was already known, no tail insert is sent; the only notifications are
        // the per-row updates from updateTIMMessageStatus.
        if (msgs.size() != 0) {
            res = mDataSource.addAll(msgs);
            updateAdapter(3, msgs.size());
        }
        return res;
    }

    public boolean addMessageInfo(Message messageInfo) {
        // A null message triggers a full refresh and is reported as success.
        if (messageInfo == null) {
            updateAdapter(1, 0);
            return true;
        }
        boolean res;
        // A duplicate returns true without being added, and unlike addMessageInfoList its status
        // is not patched.
        if (checkExist(messageInfo)) {
            return true;
        }
        res = mDataSource.add(messageInfo);
        updateAdapter(3, 1);
        return res;
    }

    public boolean deleteMessageInfo(Message messageInfo) {
        // Deletion is by chatmsgno, so only the first stored message with that number is removed.
        return deleteMessageInfo(messageInfo.getChatmsgno());
    }

    public boolean deleteMessageInfo(int chatmsgno) {
        for (int i = 0; i < mDataSource.size(); i++) {
            if (mDataSource.get(i).getChatmsgno() == chatmsgno) {
                mDataSource.remove(i);
                updateAdapter(5, i);
                return true;
            }

        }
        return false;
    }


    public boolean deleteMessageInfoById(long id) {
        for (int i = 0; i < mDataSource.size(); i++) {
            // Each stored id is unboxed for the comparison, so every stored message needs a
            // non-null id.
            if (mDataSource.get(i).getId().longValue() == id) {
                mDataSource.remove(i);
                updateAdapter(5, i);
                return true;
            }

        }
        return false;
    }


    public boolean resendMessageInfo(Message messageInfo) {
        boolean res = false;
        for (int i = 0; i < mDataSource.size(); i++) {
            // The old entry is removed without an adapter call. addMessageInfo then appends the
            // message and sends a tail insert, so a resent message moves to the end. When no entry
            // has that chatmsgno, nothing is added and the method returns false.
            if (mDataSource.get(i).getChatmsgno() == messageInfo.getChatmsgno()) {
                mDataSource.remove(i);
                res = true;
                break;
            }
        }
        if (!res) {
            return false;
        }
        return addMessageInfo(messageInfo);
    }

    public boolean updateMessageInfo(Message messageInfo) {
        for (int i = 0; i < mDataSource.size(); i++) {
            if (mDataSource.get(i).getChatmsgno() == messageInfo.getChatmsgno()) {
                // Replacing at the same index keeps the message in its position.
                mDataSource.remove(i);
                mDataSource.add(i, messageInfo);
                updateAdapter(4, i);
                return true;
            }
        }
        return false;
    }

    public boolean updateTIMMessageStatus(Message message) {
        // The search runs from the newest end. Objects.equals also treats two null ids as a match,
        // and a match takes read state, status, content and type from the update.
        for (int i = mDataSource.size() - 1; i >= 0; i--) {
            if (Objects.equals(mDataSource.get(i).getId(), message.getId())) {
                // 通过id 判断是否是本机发送的消息
                mDataSource.get(i).setIsRead(message.getIsRead());
                mDataSource.get(i).setStatus(message.getStatus());
                mDataSource.get(i).setContent(message.getContent());
                mDataSource.get(i).setMsgtype(message.getMsgtype());
                updateAdapter(4, i);
                return true;
            } else {
                // Without an id match, the same client key and uid mark the same message. Only
                // chatmsgno, read state and status are copied; content and type stay as they were.
                String key = mDataSource.get(i).getClientkey();
                int uid = mDataSource.get(i).getUid();
                if (!TextUtils.isEmpty(key) && key.equals(message.getClientkey())) {
                    if (message.getUid() == uid) {
                        mDataSource.get(i).setChatmsgno(message.getChatmsgno());
                        mDataSource.get(i).setIsRead(message.getIsRead());
                        mDataSource.get(i).setStatus(message.getStatus());
                        updateAdapter(4, i);
                        return true;
                    }
                }
            }
        }
        return false;

    }

    public boolean updateMessageRevoked(String msgID) {
        for (int i = 0; i < mDataSource.size(); i++) {
            Message messageInfo = mDataSource.get(i);
        }
        return false;
    }

    public void notifyTyping() {
        if (mTypingListener != null) {
            mTypingListener.onTyping();
        }
    }

    public void setTypingListener(TypingListener listener) {
        mTypingListener = listener;
    }

    public void remove(int position) {
        // position must lie inside the list, otherwise remove throws.
        mDataSource.remove(position);
        updateAdapter(5, position);
    }

    public void clear() {
        mDataSource.clear();
        updateAdapter(6, 0);
    }

    /**
     * type: 1 刷新全部, 2 头部添加, 3 尾部添加, 4 更新, 5 删除, 6 清空
     */
    private void updateAdapter(int type, int position) {
        // With no adapter set the data still changes, but those changes are never reported
        // afterwards.
        if (mAdapter != null) {
            mAdapter.notifyDataSourceChanged(type, position);
        }
    }

    @Override
    public void setAdapter(MessageListAdapter adapter) {
        mAdapter = adapter;
    }

}
