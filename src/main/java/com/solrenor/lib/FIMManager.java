/*
 * Runs the client side of the IM protocol. Every request goes through call, which wraps a method
 * name and its parameters in an envelope, posts it through FIMTransport and parses the JSON reply;
 * null means no reply. login takes a sequence number, fills the friend, group and conversation
 * caches, and starts a daemon thread that polls for events after that number. handleEvents turns
 * each batch into EventBus posts and refreshes each affected cache once. Most public methods run
 * their request through BackgroundTasks and answer by event, LiveData or a FUIKitCallBack on the
 * main thread, and logout empties every cache.
 */
package com.solrenor.lib;

import android.net.Uri;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solrenor.im.IMApp;
import com.solrenor.lib.data.HttpData;
import com.solrenor.lib.data.MessageAd;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.db.MessageManager;
import com.solrenor.lib.db.UserManager;
import com.solrenor.lib.entity.ChatRoom;
import com.solrenor.lib.entity.Conversation;
import com.solrenor.lib.entity.Group;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.User;
import com.solrenor.lib.event.AdMessageEvent;
import com.solrenor.lib.event.ChatRoomDelMsgEvent;
import com.solrenor.lib.event.ChatRoomHistoryMsgEvent;
import com.solrenor.lib.event.ChatRoomJoinEvent;
import com.solrenor.lib.event.ChatRoomMessageEventError;
import com.solrenor.lib.event.ConversionChangeEvent;
import com.solrenor.lib.event.CreateGroupEvent;
import com.solrenor.lib.event.FriendListEvent;
import com.solrenor.lib.event.GroupAddMemberEvent;
import com.solrenor.lib.event.GroupDelMemberEvent;
import com.solrenor.lib.event.InviteDataEvent;
import com.solrenor.lib.event.JoinBlackListEvent;
import com.solrenor.lib.event.MessageEvent;
import com.solrenor.lib.event.MsgBoxNty;
import com.solrenor.lib.event.NetEvent;
import com.solrenor.lib.event.PCAuthEvent;
import com.solrenor.lib.event.RoomJoinNtyEvent;
import com.solrenor.lib.event.UserChangeEvent;
import com.solrenor.lib.event.UserInfoEvent;
import com.solrenor.lib.fim.FIMTransport;
import com.solrenor.lib.fim.FIMUtils;
import com.solrenor.lib.http.api.Model;
import com.solrenor.lib.http.api.been.UpLoadBean;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The IM client: one session with the IM server, opened at login. It polls the server for what
 * others do (messages, friend, group and room changes), keeps users, friends, groups and
 * conversations in memory, and hands results to the screens as EventBus events and IMApp's
 * LiveData.
 */
public class FIMManager {

    private static final String TAG = "FIMManager";
    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static final FIMManager INSTANCE = new FIMManager();
    /**
     * Poll intervals; the longer one applies while the last setBackground call passed 1.
     */
    private static final long POLL_FOREGROUND_MS = 1000;
    private static final long POLL_BACKGROUND_MS = 5000;

    private final Gson gson = new Gson();
    /**
     * Guards starting and stopping together, so poller names at most one live loop at a time.
     */
    private final Object pollLock = new Object();
    /**
     * The running poll thread. pollLoop exits as soon as this no longer points to it, which is how
     * stopPolling ends a loop even in the middle of a request.
     */
    private volatile Thread poller;
    /**
     * Sequence number of the last handled batch; it is sent as after, so each poll asks only for
     * newer events.
     */
    private volatile long seq;
    /**
     * 1 while the app is in the background, else 0; pollLoop reads it before each sleep.
     */
    private volatile int background;
    /**
     * Set while polls get no reply, so NetEvent 2 and NetEvent 5 are each posted once per outage
     * and once per recovery.
     */
    private volatile boolean netDown;
    /**
     * True from a successful login until logout; logout only notifies the server while it is set,
     * and listen only restarts polling while it is set.
     */
    private volatile boolean sessionOpen;
    /**
     * Starts true, so login polls at once unless listen(false) came first.
     */
    private volatile boolean listening = true;

    /**
     * The friend caches are replaced as whole new objects by loadFriends and logout, never changed
     * in place, so a reader looping over one is not disturbed.
     */
    private volatile List<User> friends = new ArrayList<>();
    private volatile Map<Integer, String> remarks = new HashMap<>();
    private volatile Set<Integer> black = new HashSet<>();
    /**
     * Concurrent maps, because loadGroup writes them from background threads while other threads
     * read them.
     */
    private final Map<Long, Group> groups = new ConcurrentHashMap<>();
    private final Map<Long, List<User>> groupMembers = new ConcurrentHashMap<>();
    private volatile List<Conversation> conversations = new ArrayList<>();

    public static FIMManager getInstance() {
        return INSTANCE;
    }

    // ---- session

    /**
     * Opens the IM session of the logged-in user, loads friends, groups, conversations, the chat
     * rooms it is in and the recommended anchors, and starts listening. Blocks: call it off the
     * main thread.
     */
    public boolean login() {
        // Without a logged-in user there is no session to open.
        if (!UserData.INSTANCE.isLogin()) {
            return false;
        }
        // Ends the poller of any earlier session before seq is replaced, so two loops never poll
        // at once.
        stopPolling();
        JsonObject reply = call("login", new JsonObject());
        if (!ok(reply)) {
            return false;
        }
        // Set before the caches load, so the first poll asks only for events after this login
        // snapshot.
        seq = reply.get("seq").getAsLong();
        sessionOpen = true;
        // These requests block one after another, so the caches are filled before polling begins.
        loadFriends();
        loadGroups();
        getConversationList();
        // postValue, because this runs off the main thread.
        IMApp.INSTANCE.getChatRooms().postValue(
                gson.fromJson(reply.get("rooms"), new TypeToken<List<ChatRoom>>() {}.getType()));
        // A failed anchor request does not fail the login; the LiveData just keeps its old value.
        JsonObject anchors = call("getRecommAnchor", new JsonObject());
        if (ok(anchors)) {
            IMApp.INSTANCE.getRecommAnchor().postValue(
                    gson.fromJson(anchors.get("data"), new TypeToken<List<User>>() {}.getType()));
        }
        // After listen(false), polling stays off here; a later listen(true) starts it, since
        // sessionOpen is now set.
        if (listening) {
            startPolling();
        }
        return true;
    }

    /**
     * Closes the session (the server is told in the background) and forgets everything cached
     * for the user.
     */
    public void logout() {
        // Stopped first, so no late poll result can refill the caches cleared below.
        stopPolling();
        if (sessionOpen) {
            sessionOpen = false;
            // The body is built on the calling thread; only the post runs in the background, and
            // its reply is ignored.
            String body = envelope("logout", new JsonObject());
            BackgroundTasks.getInstance().execute(() -> post("logout", body));
        }
        // New empty objects rather than clear(), so a reader still looping over the old list or
        // set is not disturbed.
        friends = new ArrayList<>();
        remarks = new HashMap<>();
        black = new HashSet<>();
        groups.clear();
        groupMembers.clear();
        conversations = new ArrayList<>();
        UserManager.getInstance().clear();
        MessageManager.getInstance().clear();
        // Removing the sticky FriendListEvent keeps a subscriber that registers after logout from
        // getting the previous user's friends.
        EventBus.getDefault().removeStickyEvent(FriendListEvent.class);
    }

    /**
     * 0 foreground, 1 background: the server is told, and the client listens less often.
     */
    public void setBackground(int state) {
        // Stored even without a poller, so the next loop starts with the right interval.
        background = state;
        // With no poll thread the server is not told; only the stored state changes.
        if (poller == null) {
            return;
        }
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("state", state);
            call("setBackground", p);
        });
    }

    /**
     * Whether the open session listens for what others do (while Home lives).
     */
    public void listen(boolean on) {
        // login also reads this flag, so false here keeps a later login from polling too.
        listening = on;
        if (!on) {
            stopPolling();
        } else if (sessionOpen && poller == null) {
            startPolling();
        }
    }

    private void startPolling() {
        synchronized (pollLock) {
            // A fresh thread every time; an interrupted old one exits by itself.
            Thread t = new Thread(this::pollLoop, "fim-poll");
            // Daemon, so the loop never keeps the process alive.
            t.setDaemon(true);
            // Published before start, so the new loop finds itself as poller on its first check.
            poller = t;
            t.start();
        }
    }

    private void stopPolling() {
        synchronized (pollLock) {
            Thread t = poller;
            // Cleared before the interrupt, so a loop in the middle of a request finds poller !=
            // me when the call returns and quits without handling that reply.
            poller = null;
            if (t != null) {
                // The interrupt wakes a sleeping loop, which then returns at once.
                t.interrupt();
            }
        }
    }

    private void pollLoop() {
        Thread me = Thread.currentThread();
        // Keeps looping only while this thread is still the current poller.
        while (poller == me) {
            try {
                // Sleeps before each request, so the first poll comes one interval after start:
                // 1000 ms in the foreground, 5000 ms once setBackground(1) ran.
                Thread.sleep(background == 1 ? POLL_BACKGROUND_MS : POLL_FOREGROUND_MS);
            } catch (InterruptedException e) {
                return;
            }
            JsonObject p = new JsonObject();
            p.addProperty("after", seq);
            JsonObject reply = call("poll", p);
            // Checked again after the blocking call; if the session was stopped or restarted
            // meanwhile, this reply is dropped so it cannot overwrite the new session's seq.
            if (poller != me) {
                return;
            }
            // No reply means the server could not be reached; NetEvent 2 is posted only on the
            // first failure in a row, and the loop keeps retrying.
            if (reply == null) {
                if (!netDown) {
                    netDown = true;
                    EventBus.getDefault().post(new NetEvent(2));
                }
                continue;
            }
            // The first reply after an outage posts NetEvent 5 once.
            if (netDown) {
                netDown = false;
                EventBus.getDefault().post(new NetEvent(5));
            }
            // A reply with a nonzero ret leaves seq unchanged, so the next poll asks for the same
            // events again.
            if (ok(reply)) {
                handleEvents(reply.getAsJsonArray("events"));
                // seq moves only after the batch is handled, to the value the server sent with it.
                seq = reply.get("seq").getAsLong();
            }
        }
    }

    private void handleEvents(JsonArray events) {
        // Refreshes are collected over the whole batch; events for groups 7, 7 and 9 load group 7
        // once and group 9 once.
        boolean conversationsChanged = false;
        boolean friendsChanged = false;
        Set<Long> groupsChanged = new HashSet<>();
        for (JsonElement element : events) {
            JsonObject e = element.getAsJsonObject();
            // An unknown type falls to default and is ignored.
            switch (e.get("type").getAsString()) {
                case "msg":
                    Message message = toMessage(e.getAsJsonObject("message"));
                    // Stored before the event is posted, so MessageManager holds the message when
                    // MessageEvent subscribers run.
                    MessageManager.getInstance().updateMessage(message);
                    EventBus.getDefault().post(new MessageEvent(message));
                    // A chat-room message leaves the conversation list alone; a message in any
                    // other chat asks for one refresh.
                    conversationsChanged |= !isRoom(message.getChatkey());
                    break;
                case "ad":
                    EventBus.getDefault().post(new AdMessageEvent(e.get("roomKey").getAsInt(), gson.fromJson(e.get("ad"), MessageAd.class)));
                    break;
                case "roomDel":
                    EventBus.getDefault().post(new ChatRoomDelMsgEvent(e.get("chatmsgno").getAsInt()));
                    break;
                case "friends":
                // Friend changes and new applications both only reload friends, which also updates
                // the application count.
                case "application":
                    friendsChanged = true;
                    break;
                case "group":
                    // A group event may change the group's name, members and conversation, so both
                    // the group and the list are reloaded.
                    groupsChanged.add(e.get("groupid").getAsLong());
                    conversationsChanged = true;
                    break;
                case "msgBox":
                    EventBus.getDefault().post(new MsgBoxNty(e.get("data").toString()));
                    break;
                // The joining user is cached, then reported twice: as LiveData paired with the
                // room key, and as an event.
                case "roomJoin":
                    User user = gson.fromJson(e.get("user"), User.class);
                    UserManager.getInstance().putUser(user);
                    IMApp.INSTANCE.getMemberIn().postValue(new Pair<>(e.get("roomKey").getAsString(), user));
                    EventBus.getDefault().post(new RoomJoinNtyEvent(user));
                    break;
                default:
                    break;
            }
        }
        // The reloads run on the poll thread after the loop, so the next poll waits until they
        // finish.
        if (friendsChanged) {
            loadFriends();
        }
        for (Long id : groupsChanged) {
            loadGroup(id);
        }
        if (conversationsChanged) {
            getConversationList();
        }
    }

    // ---- chat rooms

    public void joinChatRoom(int roomKey) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("roomkey", roomKey);
            JsonObject reply = call("joinChatRoom", p);
            // On failure the server code goes out as ChatRoomMessageEventError, and the room list
            // stays as it was.
            if (!ok(reply)) {
                EventBus.getDefault().post(new ChatRoomMessageEventError(ret(reply)));
                return;
            }
            ChatRoom room = gson.fromJson(reply.get("data"), ChatRoom.class);
            // Rebuilds the room list without any earlier entry for this room key and appends the
            // fresh one, so rejoining does not list the room twice.
            List<ChatRoom> rooms = new ArrayList<>();
            List<ChatRoom> old = IMApp.INSTANCE.getChatRooms().getValue();
            if (old != null) {
                for (ChatRoom r : old) {
                    if (r.getRoomKey() != room.getRoomKey()) {
                        rooms.add(r);
                    }
                }
            }
            rooms.add(room);
            IMApp.INSTANCE.getChatRooms().postValue(rooms);
            EventBus.getDefault().post(new ChatRoomJoinEvent());
        });
    }

    public void quitChatRoom(int roomKey) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("roomkey", roomKey);
            // The reply is not checked; the room leaves the local list whatever the server
            // answered.
            call("quitChatRoom", p);
            List<ChatRoom> old = IMApp.INSTANCE.getChatRooms().getValue();
            // With no list yet there is nothing to remove and nothing is posted.
            if (old != null) {
                List<ChatRoom> rooms = new ArrayList<>();
                for (ChatRoom r : old) {
                    if (r.getRoomKey() != roomKey) {
                        rooms.add(r);
                    }
                }
                IMApp.INSTANCE.getChatRooms().postValue(rooms);
            }
        });
    }

    /**
     * The room's recent messages, oldest first, as a ChatRoomHistoryMsgEvent.
     */
    public void getChatRoomMsgList(int roomKey) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("roomkey", roomKey);
            JsonObject reply = call("getChatRoomMsgList", p);
            List<Message> list = new ArrayList<>();
            // A failed call still posts the event, with an empty list.
            if (ok(reply)) {
                for (JsonElement m : reply.getAsJsonArray("data")) {
                    list.add(toMessage(m.getAsJsonObject()));
                }
            }
            EventBus.getDefault().post(new ChatRoomHistoryMsgEvent(list));
        });
    }

    // ---- users and friends

    /**
     * Fetches the user; the answer comes as a UserInfoEvent.
     */
    public void getUserInfo(String key, int uid, int type, int flag) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("key", key);
            p.addProperty("uid", uid);
            p.addProperty("type", type);
            p.addProperty("flag", flag);
            JsonObject reply = call("getUserInfo", p);
            // Only a success is answered; on failure no event is posted.
            if (ok(reply)) {
                User user = gson.fromJson(reply.get("data"), User.class);
                UserManager.getInstance().putUser(user);
                EventBus.getDefault().post(new UserInfoEvent(user));
            }
        });
    }

    /**
     * Reads the user cache without a request; getUserInfo and the friend and group loads fill it.
     */
    public User getUser(int uid) {
        return UserManager.getInstance().getChatUser(uid);
    }

    public User getUser(long uid) {
        // Cast to int to use the same cache as getUser(int).
        return UserManager.getInstance().getChatUser((int) uid);
    }

    /**
     * The remark the user gave this friend, or null.
     */
    public String getUserName(int uid) {
        return remarks.get(uid);
    }

    public boolean isBlackUser(int uid) {
        // Reads the blacklist that loadFriends last stored.
        return black.contains(uid);
    }

    public boolean isFriend(long uid) {
        // Linear scan of the cached friends; false until loadFriends has run.
        for (User u : friends) {
            if (u.getId() == uid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the user to be friends, with the reason.
     */
    public void applyFriend(long uid, String reason, FUIKitCallBack<Integer> callBack) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("fuid", uid);
            p.addProperty("reason", reason);
            // The callback gets 1 on success, else the server code.
            reply(callBack, call("applyFriend", p), 1);
        });
    }

    /**
     * The friend applications waiting for an answer: the applicant and the reason.
     */
    public void getApplications(FUIKitCallBack<List<Pair<User, String>>> callBack) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject reply = call("getApplications", new JsonObject());
            List<Pair<User, String>> list = new ArrayList<>();
            // On failure the list stays empty, and reply sends the error instead of it.
            if (ok(reply)) {
                for (JsonElement e : reply.getAsJsonArray("data")) {
                    JsonObject a = e.getAsJsonObject();
                    list.add(new Pair<>(gson.fromJson(a.get("user"), User.class), a.get("reason").getAsString()));
                }
            }
            reply(callBack, reply, list);
        });
    }

    public void agreeFriend(long uid, FUIKitCallBack<Integer> callBack) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("fuid", uid);
            JsonObject reply = call("agreeFriend", p);
            // Friends are reloaded whatever the result, before the callback, so a new friend is
            // already cached when the caller hears of success.
            loadFriends();
            reply(callBack, reply, 1);
        });
    }

    /**
     * Puts the user on the blacklist or takes them off; a JoinBlackListEvent follows.
     */
    public void setBlack(long uid, boolean isBlack) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("fuid", uid);
            p.addProperty("black", isBlack);
            // The event is posted only on success, and it carries the new state, not the uid.
            if (ok(call("setBlack", p))) {
                loadFriends();
                EventBus.getDefault().post(new JoinBlackListEvent(isBlack));
            }
        });
    }

    public void deleteFriend(int uid) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("fuid", uid);
            // The result is ignored; the reload shows whether the friend is gone.
            call("deleteFriend", p);
            loadFriends();
        });
    }

    /**
     * Fetches the friends; they come as a sticky FriendListEvent.
     */
    public void getFriendsList() {
        // loadFriends is synchronized, so this waits behind any other reload that is running.
        BackgroundTasks.getInstance().execute(this::loadFriends);
    }

    /**
     * The name to show for a user in a chat: the remark, else the nickname known from the group
     * or the user cache, else "".
     */
    public String getShowName(int uid, long chatId) {
        // Order is a non-empty remark, then the members of chatId, then the user cache; uid 12
        // with remark "" in a loaded group 5 that lists member 12 gets that member's nickname.
        String remark = remarks.get(uid);
        if (remark != null && !remark.isEmpty()) {
            return remark;
        }
        // A chatId that is not a loaded group skips this step.
        List<User> members = groupMembers.get(chatId);
        if (members != null) {
            for (User u : members) {
                if (u.getId() == uid) {
                    return u.getNickName();
                }
            }
        }
        User user = getUser(uid);
        return user != null ? user.getNickName() : "";
    }

    /**
     * Synchronized on this, as are loadGroup and getConversationList, so only one of these reloads
     * runs at a time.
     */
    private synchronized void loadFriends() {
        JsonObject reply = call("getFriends", new JsonObject());
        if (!ok(reply)) {
            return;
        }
        // Everything is parsed before any cache is set, so a failure while parsing leaves the old
        // caches in place.
        List<User> list = gson.fromJson(reply.get("data"), new TypeToken<List<User>>() {}.getType());
        Map<Integer, String> newRemarks = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : reply.getAsJsonObject("remarks").entrySet()) {
            // Remark keys arrive as uid strings: "12" becomes key 12.
            newRemarks.put(Integer.parseInt(e.getKey()), e.getValue().getAsString());
        }
        Set<Integer> newBlack = new HashSet<>();
        for (JsonElement e : reply.getAsJsonArray("black")) {
            newBlack.add(e.getAsInt());
        }
        for (User u : list) {
            UserManager.getInstance().putUser(u);
        }
        friends = list;
        remarks = newRemarks;
        black = newBlack;
        // The applications count goes to the friend badge; the unread total is recomputed from the
        // cached conversations.
        IMApp.INSTANCE.setFriendUnreadCount(reply.get("applications").getAsInt());
        IMApp.INSTANCE.postUnreadCount(unreadTotal());
        // Sticky and a copy, so late subscribers get the latest list and cannot change the cache.
        EventBus.getDefault().postSticky(new FriendListEvent(new ArrayList<>(list)));
    }

    // ---- groups

    public Group getGroupsInfo(long groupId) {
        // Cache only; null for a group that is not loaded.
        return groups.get(groupId);
    }

    public List<Group> getGroupList() {
        // A copy, so callers can change it freely.
        return new ArrayList<>(groups.values());
    }

    public List<User> getGroupMemberList(long groupId) {
        List<User> members = groupMembers.get(groupId);
        // A copy, or an empty list for an unknown group.
        return members == null ? new ArrayList<>() : new ArrayList<>(members);
    }

    /**
     * The image messages of the chat known here.
     */
    public List<Message> getGroupImages(long chatKey) {
        List<Message> images = new ArrayList<>();
        for (Message m : MessageManager.getInstance().getMessages(chatKey)) {
            // Only messages already in MessageManager are scanned; none are fetched.
            if (m.getMsgtype() == 4) {
                images.add(m);
            }
        }
        return images;
    }

    /**
     * Result as a GroupAddMemberEvent: 1 added, 24 the group is full, other codes failed.
     */
    public void inviteUserToGroup(long groupId, List<Integer> uids) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("groupid", groupId);
            p.add("uids", gson.toJsonTree(uids));
            JsonObject reply = call("inviteToGroup", p);
            // The group is reloaded before the event, so subscribers see the new member list.
            if (ok(reply)) {
                loadGroup(groupId);
            }
            // result gives 1 on success, else the server code, or -1 with no reply; a full group
            // gives 24.
            EventBus.getDefault().post(new GroupAddMemberEvent(result(reply)));
        });
    }

    /**
     * Creates a group of the current user and the given users; the group comes as a
     * CreateGroupEvent.
     */
    public void createGroup(List<Integer> uids, String name, String headUrl) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.add("uids", gson.toJsonTree(uids));
            p.addProperty("name", name);
            p.addProperty("headurl", headUrl);
            JsonObject reply = call("createGroup", p);
            // On failure no CreateGroupEvent is posted.
            if (!ok(reply)) {
                return;
            }
            Group group = gson.fromJson(reply.get("data"), Group.class);
            // The group and its conversation are loaded before the event, so the caller finds both
            // in the caches.
            loadGroup(group.getId());
            getConversationList();
            EventBus.getDefault().post(new CreateGroupEvent(group));
        });
    }

    /**
     * Result as a GroupDelMemberEvent: 1 removed, other codes failed.
     */
    public void delGroupMember(long groupId, List<Integer> uids) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("groupid", groupId);
            p.add("uids", gson.toJsonTree(uids));
            JsonObject reply = call("delGroupMember", p);
            // As with inviting, the reload comes before the event.
            if (ok(reply)) {
                loadGroup(groupId);
            }
            EventBus.getDefault().post(new GroupDelMemberEvent(result(reply)));
        });
    }

    private void loadGroups() {
        JsonObject reply = call("getGroups", new JsonObject());
        if (!ok(reply)) {
            return;
        }
        // The list only supplies ids; each group's details and members come from one getGroupInfo
        // request per group.
        for (JsonElement g : reply.getAsJsonArray("data")) {
            loadGroup(g.getAsJsonObject().get("id").getAsLong());
        }
    }

    private synchronized void loadGroup(long groupId) {
        JsonObject p = new JsonObject();
        p.addProperty("groupid", groupId);
        JsonObject reply = call("getGroupInfo", p);
        // With no reply the cached group is kept.
        if (reply == null) {
            return;
        }
        // An error reply drops the group from both maps, after which isRoom treats its key as a
        // chat room.
        if (!ok(reply)) {
            groups.remove(groupId);
            groupMembers.remove(groupId);
            return;
        }
        List<User> members = gson.fromJson(reply.get("members"), new TypeToken<List<User>>() {}.getType());
        // Members are cached as users too, which getShowName and getUser rely on.
        for (User u : members) {
            UserManager.getInstance().putUser(u);
        }
        // Group and members are written one after the other, so a reader can briefly see one
        // without the other.
        groups.put(groupId, gson.fromJson(reply.get("data"), Group.class));
        groupMembers.put(groupId, members);
    }

    // ---- conversations

    /**
     * Fetches the conversations into IMApp.conversation and the unread total. Blocks: call it off
     * the main thread. One fetch at a time (friends and groups too), so the newest list is kept.
     */
    public synchronized List<Conversation> getConversationList() {
        JsonObject reply = call("getConversations", new JsonObject());
        // On failure the cached list is returned unchanged and nothing is posted.
        if (ok(reply)) {
            List<Conversation> list = new ArrayList<>();
            for (JsonElement e : reply.getAsJsonArray("data")) {
                JsonObject c = e.getAsJsonObject();
                list.add(gson.fromJson(c, Conversation.class));
                // Each conversation's last message is stored, so MessageManager holds it before
                // any history is fetched.
                JsonElement last = c.get("lastMessage");
                if (last != null && last.isJsonObject()) {
                    MessageManager.getInstance().updateMessage(toMessage(last.getAsJsonObject()));
                }
            }
            // Set before unreadTotal runs, which sums this new list.
            conversations = list;
            IMApp.INSTANCE.getConversation().postValue(list);
            IMApp.INSTANCE.postUnreadCount(unreadTotal());
        }
        return conversations;
    }

    public void setConfirmRead(long chatKey) {
        // Cleared locally first so the badges update at once; the server call then refetches the
        // list.
        Conversation conversation = findConversation(chatKey);
        if (conversation != null) {
            conversation.setUnreadCount(0);
            IMApp.INSTANCE.postUnreadCount(unreadTotal());
            EventBus.getDefault().post(new ConversionChangeEvent(conversation));
        }
        // Sent even when the conversation is not cached.
        conversationCall("setConfirmRead", chatKey, null, false);
    }

    public void setChatTop(long chatKey, boolean top) {
        conversationCall("setChatTop", chatKey, "top", top);
    }

    public void setMuteNotifications(long chatKey, boolean mute) {
        conversationCall("setMute", chatKey, "mute", mute);
    }

    public void delConversation(long chatKey) {
        conversationCall("delConversation", chatKey, null, false);
    }

    public boolean isMuteConversation(long chatKey) {
        Conversation c = findConversation(chatKey);
        return c != null && c.isMute();
    }

    public boolean isChatTopConversation(long chatKey) {
        Conversation c = findConversation(chatKey);
        return c != null && c.isChatTop();
    }

    /**
     * A null flag sends only the chatkey, as for setConfirmRead; otherwise the flag is added, so
     * setChatTop(5, true) sends chatkey 5 and top true.
     */
    private void conversationCall(String method, long chatKey, String flag, boolean value) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("chatkey", chatKey);
            if (flag != null) {
                p.addProperty(flag, value);
            }
            // The list is refetched only on success, so the local flags follow the server.
            if (ok(call(method, p))) {
                getConversationList();
            }
        });
    }

    private Conversation findConversation(long chatKey) {
        // Linear search; the single read of the volatile field gives one list for the whole loop.
        for (Conversation c : conversations) {
            if (c.getId() == chatKey) {
                return c;
            }
        }
        return null;
    }

    /**
     * Unread messages of the conversations that are not muted.
     */
    private int unreadTotal() {
        // Unread counts 3 (muted), 2 and 4 give a total of 6.
        int total = 0;
        for (Conversation c : conversations) {
            if (!c.isMute()) {
                total += c.getUnreadCount();
            }
        }
        return total;
    }

    // ---- messages

    /**
     * Sends the message to its chat. It is stored at once with status 1 (sending) and updated to
     * 2 (sent) with the server's number and time, or 3 (failed).
     */
    public void sendMessage(Message message) {
        sendMessage(message, null);
    }

    /**
     * As sendMessage(Message); the callback then gets the message on the main thread, sent or
     * failed (with the server's code). Outside chat rooms a MessageEvent follows too.
     */
    public void sendMessage(Message message, FUIKitCallBack<Message> callBack) {
        // Sender fields come from the logged-in profile, so the pending message shows as this
        // user's.
        com.solrenor.lib.http.api.been.UserInfo me = UserData.INSTANCE.getUser();
        if (me != null) {
            message.setUid((int) me.getUid());
            message.setNickname(me.getNickname());
            message.setHeadurl(me.getHeadurl());
        }
        message.setIsSelf(true);
        // A random clientkey gives the pending message an identity before the server assigns an
        // id.
        message.setClientkey(UUID.randomUUID().toString());
        // Seconds since the epoch; the server's time replaces it on success.
        message.setMsgtime(System.currentTimeMillis() / 1000);
        message.setStatus(1);
        // Stored before the request, so the message appears at once as sending.
        MessageManager.getInstance().updateMessage(message);
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("chatkey", message.getChatkey());
            p.addProperty("msgtype", message.getMsgtype());
            p.addProperty("content", message.getContent());
            p.addProperty("clientkey", message.getClientkey());
            JsonObject reply = call("sendMessage", p);
            if (ok(reply)) {
                // Only the id, number, time and admin flag are taken from the server copy; the
                // local object keeps its content and sender.
                Message sent = toMessage(reply.getAsJsonObject("data"));
                message.setId(sent.getId());
                message.setChatmsgno(sent.getChatmsgno());
                message.setMsgtime(sent.getMsgtime());
                message.setIsAdmin(sent.getIsAdmin());
                message.setStatus(2);
            } else {
                message.setStatus(3);
                // A failed send in a chat room is also reported as ChatRoomMessageEventError with
                // the code.
                if (isRoom(message.getChatkey())) {
                    EventBus.getDefault().post(new ChatRoomMessageEventError(ret(reply)));
                }
            }
            // Stored again with its final status before the callback is queued.
            MessageManager.getInstance().updateMessage(message);
            reply(callBack, reply, message);
            // Chat rooms get no MessageEvent or conversation refresh here; other chats refresh the
            // list, since their last message changed.
            if (!isRoom(message.getChatkey())) {
                EventBus.getDefault().post(new MessageEvent(message));
                getConversationList();
            }
        });
    }

    /**
     * Up to count messages of the chat numbered below beforeNo (0: the newest), oldest first,
     * without the ones this user deleted.
     */
    public void getMessageList(long chatKey, int beforeNo, int count, FUIKitCallBack<List<Message>> callBack) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("chatkey", chatKey);
            // 0 asks for the newest page; paging back passes the lowest number already held.
            p.addProperty("before", beforeNo);
            p.addProperty("count", count);
            JsonObject reply = call("getMsgList", p);
            List<Message> list = new ArrayList<>();
            if (ok(reply)) {
                for (JsonElement m : reply.getAsJsonArray("data")) {
                    Message message = toMessage(m.getAsJsonObject());
                    // Every fetched message is cached too.
                    MessageManager.getInstance().updateMessage(message);
                    list.add(message);
                }
            }
            reply(callBack, reply, list);
        });
    }

    /**
     * Deletes the sent message from this user's history of the chat.
     */
    public void deleteMessage(Message message) {
        // A message the server never acknowledged has no id, so it is not sent for deletion.
        if (message.getId() == null) {
            return;
        }
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("chatkey", message.getChatkey());
            p.addProperty("id", message.getId());
            // The result is ignored, and nothing local is removed here.
            call("delMessage", p);
        });
    }

    /**
     * Sends a red packet of amount (cents) from the user's balance, shared by up to count members,
     * with the greeting as its message (a MessageEvent).
     */
    public void sendRedPacket(long chatKey, long amount, int count, String greeting, FUIKitCallBack<Integer> callBack) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("chatkey", chatKey);
            p.addProperty("amount", amount);
            p.addProperty("count", count);
            p.addProperty("greeting", greeting);
            JsonObject reply = call("sendRedPacket", p);
            if (ok(reply)) {
                EventBus.getDefault().post(new MessageEvent(toMessage(reply.getAsJsonObject("data"))));
            }
            // The callback gets 1 on success, else the code; the conversation list is refreshed
            // either way.
            reply(callBack, reply, 1);
            getConversationList();
        });
    }

    /**
     * Hands the value, or the server's code and message, to the callback on the main thread.
     */
    private static <T> void reply(FUIKitCallBack<T> callBack, JsonObject reply, T value) {
        // A null callback means the caller wants no answer.
        if (callBack == null) {
            return;
        }
        BackgroundTasks.getInstance().runOnUiThread(() -> {
            if (ok(reply)) {
                callBack.onSuccess(value);
            } else {
                // The error message is "" when the reply has no msg; the code is -1 when there is
                // no reply.
                callBack.onError("FIM", ret(reply), reply == null || !reply.has("msg") ? "" : reply.get("msg").getAsString());
            }
        });
    }

    // ---- account

    /**
     * Whether a login password is set (isset 1), or null without a login.
     */
    public Observable<HttpData<Integer>> getLoginPasswdState() {
        if (!UserData.INSTANCE.isLogin()) {
            return null;
        }
        // Goes through Model's HTTP API with an empty parameter map, not through the IM call.
        return Model.INSTANCE.getLoginPasswdState(new HashMap<>());
    }

    /**
     * The invitation (link and QR content) as an InviteDataEvent.
     */
    public void getInviteData() {
        // No scheduler is set here; a ret other than 0, or an error, posts an InviteDataEvent with
        // null.
        Model.INSTANCE.getInviteData().subscribe(
                data -> EventBus.getDefault().post(new InviteDataEvent(data.getRet() == 0 ? data.getData() : null)),
                error -> EventBus.getDefault().post(new InviteDataEvent(null)));
    }

    /**
     * Makes the URL the user's avatar; a UserChangeEvent follows.
     */
    public void setHeadUrl(String url) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("headurl", url);
            if (ok(call("setHeadUrl", p))) {
                // The cached profile changes only after the server accepts the URL.
                onHeadChanged(url);
            }
        });
    }

    /**
     * Makes the text the user's nickname; a UserChangeEvent follows.
     */
    public void setNickname(String name) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("nickname", name);
            com.solrenor.lib.http.api.been.UserInfo me = UserData.INSTANCE.getUser();
            // Both name fields of the profile take the new nickname, and only when the server
            // accepts it.
            if (ok(call("setNickname", p)) && me != null) {
                me.setName(name);
                me.setNickname(name);
                EventBus.getDefault().post(new UserChangeEvent());
            }
        });
    }

    /**
     * Makes the text the user's signature, as others see it on the profile.
     */
    public void setSign(String sign) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("sign", sign);
            // The result is not reported.
            call("setSign", p);
        });
    }

    /**
     * Uploads the picture as the user's new avatar; a UserChangeEvent follows. Null without a
     * login.
     */
    public Observable<UpLoadBean> uploadFile(Uri uri) {
        if (!UserData.INSTANCE.isLogin()) {
            return null;
        }
        // upload runs on the io scheduler and the result arrives on the main thread; a null result
        // becomes an IOException, so subscribers get onError.
        return Observable.fromCallable(() -> {
            UpLoadBean bean = upload(uri, true);
            if (bean == null) {
                throw new IOException("upload failed");
            }
            onHeadChanged(bean.getUrl());
            return bean;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uploads a file; with asHead it also becomes the user's avatar. Blocks; null on failure.
     */
    public UpLoadBean upload(Uri uri, boolean asHead) {
        // try-with-resources closes the stream on every path, including the early return.
        try (InputStream in = FUIKit.getApplicationContext().getContentResolver().openInputStream(uri)) {
            // A null stream means the content cannot be read.
            if (in == null) {
                return null;
            }
            // The whole file is buffered in memory and sent Base64 inside the JSON, so a 3 MB
            // picture becomes about 4 MB of text.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JsonObject p = new JsonObject();
            // The last path segment serves as the file name.
            p.addProperty("name", uri.getLastPathSegment());
            p.addProperty("data", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            p.addProperty("head", asHead);
            JsonObject reply = call("upload", p);
            return ok(reply) ? gson.fromJson(reply.get("data"), UpLoadBean.class) : null;
        } catch (IOException | SecurityException e) {
            FIMLog.e(TAG, "upload " + uri + ": " + e);
            return null;
        }
    }

    private void onHeadChanged(String url) {
        com.solrenor.lib.http.api.been.UserInfo me = UserData.INSTANCE.getUser();
        if (me != null) {
            // The cached profile is updated first, so handlers of the UserChangeEvent read the new
            // avatar.
            me.setHeadurl(url);
        }
        EventBus.getDefault().post(new UserChangeEvent());
    }

    /**
     * Asks for an SMS code (type 0 register, 1 login); ret 0 sent, 100 bad number, 101
     * registered, 102 not registered. Null for an empty number.
     */
    public Observable<HttpData<Integer>> getValidCode(String zone, String phone, int type) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        // Every value is sent as a string; type 1 goes as "1".
        Map<String, String> data = new HashMap<>();
        data.put("zone", zone);
        data.put("uno", phone);
        data.put("type", String.valueOf(type));
        return Model.INSTANCE.getValidCode(data);
    }

    /**
     * Authorises the PC login of the scanned key; the result comes as a PCAuthEvent (1 ok).
     */
    public void authPcLogin(int pcflow, String pckey) {
        BackgroundTasks.getInstance().execute(() -> {
            JsonObject p = new JsonObject();
            p.addProperty("pcflow", pcflow);
            p.addProperty("pckey", pckey);
            // result maps success to 1, else the server code, or -1 with no reply.
            EventBus.getDefault().post(new PCAuthEvent(result(call("authPcLogin", p))));
        });
    }

    // ---- transport

    private Message toMessage(JsonObject json) {
        Message message = gson.fromJson(json, Message.class);
        // isSelf compares the sender uid with the logged-in uid; status 2, since anything the
        // server returns was delivered.
        message.setIsSelf(message.getUid() == UserData.INSTANCE.getUid());
        message.setStatus(2);
        return message;
    }

    private boolean isRoom(long chatKey) {
        // A group key that is not among the loaded groups counts as a chat room, which also holds
        // for a group key before loadGroups has run.
        return FIMUtils.isGroup(chatKey) && !groups.containsKey(chatKey);
    }

    private static boolean ok(JsonObject reply) {
        return reply != null && ret(reply) == 0;
    }

    private static int ret(JsonObject reply) {
        // -1 stands for no reply or no ret field, so ok is false in both cases.
        return reply == null || !reply.has("ret") ? -1 : reply.get("ret").getAsInt();
    }

    /**
     * The event result code: 1 for success, else the server's code.
     */
    private static int result(JsonObject reply) {
        return ok(reply) ? 1 : ret(reply);
    }

    /**
     * Posts one IM method ("FIM." + method) with its parameters in the common envelope; the
     * reply, or null when the server could not be reached.
     */
    private JsonObject call(String method, JsonObject param) {
        return post(method, envelope(method, param));
    }

    private static String envelope(String method, JsonObject param) {
        // Model builds the common fields; the IM method name goes in with the FIM. prefix.
        JsonObject body = Model.INSTANCE.getJsonObj("FIM." + method);
        body.add("param", param);
        return body.toString();
    }

    private static JsonObject post(String method, String body) {
        try {
            // Any transport or parse failure, including a reply that is not a JSON object, is
            // logged and turned into null, which callers treat as no reply.
            return JsonParser.parseString(FIMTransport.post(body)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            FIMLog.e(TAG, method + ": " + e);
            return null;
        }
    }
}
