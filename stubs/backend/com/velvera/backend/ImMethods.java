// Part of the backend stand-in (the app's server cannot be had here): the IM core's methods
// (com.solrenor.lib.FIMManager), all named "FIM.*" on POST /im/api: IM sessions and the event
// queue each client polls, users, friends and their applications, blacklists, groups and members,
// conversations with unread counts, top and mute, messages stored and delivered, chat rooms with
// join, history, join notices, ads and deleted messages, and PC login keys. A caller is the
// envelope's "uid" logged in on its "deviceid" (see AccountMethods).
package com.velvera.backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.velvera.backend.AccountMethods.ret;
import static com.velvera.backend.Store.map;

final class ImMethods implements Backend.Module {
    static final int MAX_GROUP_MEMBERS = 500;
    /** Group keys live above every chat-room id and below 2^32, where one-to-one keys start. */
    static final long FIRST_GROUP = 3_000_000_000L;
    static final int ROOM_HISTORY = 100;
    static final long PC_KEY_LIFE_MS = 120_000;

    /** One user's IM side. */
    static final class Im {
        boolean online;
        long lastLogout = -1;
        String sign = "";
        final Set<Long> friends = new LinkedHashSet<>();
        final Map<Long, String> remarks = new HashMap<>();
        final Set<Long> black = new LinkedHashSet<>();
        /** Friend applications received: applicant to reason. */
        final Map<Long, String> applications = new LinkedHashMap<>();
        final Map<Long, Conv> convs = new LinkedHashMap<>();
        final Set<Long> rooms = new LinkedHashSet<>();
        final List<Map<String, Object>> events = new ArrayList<>();
        long seq, goalsPolled;
    }

    /** One user's view of a conversation. */
    static final class Conv {
        int unread;
        boolean top, mute, hidden;
    }

    static final class Group {
        long id, host, created;
        String name = "";
        final Set<Long> admins = new LinkedHashSet<>();
        final Set<Long> members = new LinkedHashSet<>();
        int addLimits, sendMsgLimits, lookLimits;
        final List<String> white = new ArrayList<>();
    }

    static final class Room {
        long key;
        String name = "";
        final Set<Long> members = new LinkedHashSet<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        int nextNo = 1;
    }

    private Store store;
    private final Map<String, Object> matchData = MatchRoutes.load();
    final Map<Long, Im> ims = new HashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<Long, Room> rooms = new HashMap<>();
    final Map<Long, List<Map<String, Object>>> chats = new HashMap<>();
    /** PC login keys: key to {flow, expires, uid (0 until authorised)}. */
    final Map<String, long[]> pcKeys = new HashMap<>();
    /** Uploaded files by id: content type and bytes. */
    final Map<String, Backend.Raw> files = new HashMap<>();
    private long nextGroup = FIRST_GROUP, nextMessage = 1;

    interface Handler { Map<String, Object> handle(Store.User me, Map<String, Object> p) throws Exception; }

    @Override
    public void install(Backend b) {
        store = b.store;
        Group official = new Group();
        official.id = nextGroup++;
        official.host = num(store.config, "service_uid");
        official.name = "Official group";
        official.members.addAll(store.users.keySet());
        official.addLimits = 1;
        groups.put(official.id, official);
        on(b, "login", (me, p) -> {
            Im im = im(me.uid);
            im.online = true;
            im.lastLogout = 0;
            List<Object> joined = new ArrayList<>();
            for (Long key : im.rooms) joined.add(map("roomKey", key, "roomname", rooms.get(key).name));
            return ok("seq", im.seq, "rooms", joined);
        });
        on(b, "logout", (me, p) -> {
            Im im = im(me.uid);
            im.online = false;
            im.lastLogout = System.currentTimeMillis() / 1000;
            for (Long key : new ArrayList<>(im.rooms)) leaveRoom(me.uid, key);
            return ok();
        });
        on(b, "setBackground", (me, p) -> ok());
        on(b, "poll", (me, p) -> {
            Im im = im(me.uid);
            goals(me, im);
            long after = num(p, "after");
            im.events.removeIf(e -> ((Number) e.get("seq")).longValue() <= after);
            return ok("seq", im.seq, "events", new ArrayList<>(im.events));
        });
        on(b, "getUserInfo", (me, p) -> {
            Store.User u = num(p, "uid") != 0 ? store.users.get(num(p, "uid")) : byFid(str(p, "key"));
            return u == null ? ret(2, "no such user") : ok("data", user(u));
        });
        on(b, "setHeadUrl", (me, p) -> {
            me.headurl = str(p, "headurl");
            return ok("data", user(me));
        });
        on(b, "getFriends", (me, p) -> {
            Im im = im(me.uid);
            List<Object> list = new ArrayList<>();
            for (Long id : im.friends) list.add(user(store.users.get(id)));
            Map<String, Object> remarks = new LinkedHashMap<>();
            im.remarks.forEach((k, v) -> remarks.put(String.valueOf(k), v));
            return ok("data", list, "remarks", remarks, "black", new ArrayList<>(im.black),
                    "applications", im.applications.size());
        });
        on(b, "getRecommAnchor", (me, p) -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> a : store.anchors) {
                Object id = a.get("free_id");
                long uid = id instanceof Number && ((Number) id).longValue() != 0 ? ((Number) id).longValue()
                        : Long.parseLong(String.valueOf(a.get("id")));
                String name = String.valueOf(a.get("nickname"));
                list.add(map("id", uid, "nickName", name, "headUrl", a.get("portrait"), "sign", a.get("desc"),
                        "userType", 1, "firstLetter", firstLetter(name)));
            }
            return ok("data", list);
        });
        on(b, "applyFriend", (me, p) -> {
            long to = num(p, "fuid");
            if (store.users.get(to) == null || to == me.uid) return ret(2, "no such user");
            if (im(to).black.contains(me.uid)) return ret(3, "blocked");
            if (im(me.uid).friends.contains(to)) return ret(4, "already friends");
            im(to).applications.put(me.uid, str(p, "reason"));
            event(to, "application");
            return ok();
        });
        on(b, "getApplications", (me, p) -> {
            List<Object> list = new ArrayList<>();
            im(me.uid).applications.forEach((k, v) -> list.add(map("user", user(store.users.get(k)), "reason", v)));
            return ok("data", list);
        });
        on(b, "agreeFriend", (me, p) -> {
            long from = num(p, "fuid");
            if (im(me.uid).applications.remove(from) == null) return ret(2, "no such application");
            im(me.uid).friends.add(from);
            im(from).friends.add(me.uid);
            event(me.uid, "friends");
            event(from, "friends");
            return ok();
        });
        on(b, "deleteFriend", (me, p) -> {
            long other = num(p, "fuid");
            if (!im(me.uid).friends.remove(other)) return ret(2, "not a friend");
            im(other).friends.remove(me.uid);
            im(me.uid).remarks.remove(other);
            event(me.uid, "friends");
            event(other, "friends");
            return ok();
        });
        on(b, "setBlack", (me, p) -> {
            long other = num(p, "fuid");
            if (bool(p, "black")) im(me.uid).black.add(other); else im(me.uid).black.remove(other);
            event(me.uid, "friends");
            return ok();
        });
        on(b, "createGroup", (me, p) -> {
            Group g = new Group();
            g.id = nextGroup++;
            g.host = me.uid;
            g.created = System.currentTimeMillis() / 1000;
            g.name = str(p, "name");
            g.members.add(me.uid);
            for (long id : ids(p.get("uids"))) if (store.users.containsKey(id)) g.members.add(id);
            groups.put(g.id, g);
            for (long id : g.members) groupEvent(id, g.id);
            return ok("data", group(g));
        });
        on(b, "getGroups", (me, p) -> {
            List<Object> list = new ArrayList<>();
            for (Group g : groups.values()) if (g.members.contains(me.uid)) list.add(group(g));
            return ok("data", list);
        });
        on(b, "getGroupInfo", (me, p) -> {
            Group g = groups.get(num(p, "groupid"));
            if (g == null || !g.members.contains(me.uid)) return ret(2, "not a member");
            List<Object> members = new ArrayList<>();
            for (long id : g.members) members.add(user(store.users.get(id)));
            return ok("data", group(g), "members", members);
        });
        on(b, "inviteToGroup", (me, p) -> {
            Group g = groups.get(num(p, "groupid"));
            if (g == null || !g.members.contains(me.uid)) return ret(2, "not a member");
            if (g.addLimits == 1 && g.host != me.uid && !g.admins.contains(me.uid)) return ret(3, "needs approval");
            Set<Long> add = new LinkedHashSet<>();
            for (long id : ids(p.get("uids"))) if (store.users.containsKey(id) && !g.members.contains(id)) add.add(id);
            if (g.members.size() + add.size() > MAX_GROUP_MEMBERS) return ret(24, "group full");
            g.members.addAll(add);
            for (long id : g.members) groupEvent(id, g.id);
            return ok("data", group(g));
        });
        on(b, "delGroupMember", (me, p) -> {
            Group g = groups.get(num(p, "groupid"));
            if (g == null || (g.host != me.uid && !g.admins.contains(me.uid))) return ret(2, "not allowed");
            List<Long> before = new ArrayList<>(g.members);
            for (long id : ids(p.get("uids"))) {
                if (id == g.host || (g.admins.contains(id) && g.host != me.uid)) continue;
                g.members.remove(id);
                g.admins.remove(id);
                im(id).convs.remove(g.id);
            }
            for (long id : before) groupEvent(id, g.id);
            return ok("data", group(g));
        });
        on(b, "getConversations", (me, p) -> ok("data", conversations(me.uid)));
        on(b, "setConfirmRead", (me, p) -> {
            conv(me.uid, num(p, "chatkey")).unread = 0;
            if (other(num(p, "chatkey"), me.uid) >= 0) {
                for (Map<String, Object> m : chats.getOrDefault(num(p, "chatkey"), new ArrayList<>())) if (num(m, "uid") != me.uid) m.put("isRead", 1);
            }
            return ok();
        });
        on(b, "setChatTop", (me, p) -> {
            conv(me.uid, num(p, "chatkey")).top = bool(p, "top");
            return ok();
        });
        on(b, "setMute", (me, p) -> {
            conv(me.uid, num(p, "chatkey")).mute = bool(p, "mute");
            return ok();
        });
        on(b, "delConversation", (me, p) -> {
            Conv c = conv(me.uid, num(p, "chatkey"));
            c.hidden = true;
            c.unread = 0;
            return ok();
        });
        on(b, "sendMessage", this::send);
        on(b, "joinChatRoom", (me, p) -> {
            long key = num(p, "roomkey");
            Room room = rooms.computeIfAbsent(key, k -> newRoom(k));
            room.members.add(me.uid);
            im(me.uid).rooms.add(key);
            for (long id : room.members) {
                if (id != me.uid) event(id, "roomJoin", "roomKey", key, "user", user(me));
            }
            for (Object ad : (List<?>) store.config.getOrDefault("room_chat_ads", new ArrayList<>())) event(me.uid, "ad", "roomKey", key, "ad", ad);
            return ok("data", map("roomKey", key, "roomname", room.name));
        });
        on(b, "quitChatRoom", (me, p) -> {
            leaveRoom(me.uid, num(p, "roomkey"));
            return ok();
        });
        on(b, "getChatRoomMsgList", (me, p) -> {
            Room room = rooms.get(num(p, "roomkey"));
            return ok("data", room == null ? new ArrayList<>() : new ArrayList<>(room.messages));
        });
        on(b, "upload", (me, p) -> {
            byte[] data = java.util.Base64.getDecoder().decode(str(p, "data"));
            String name = str(p, "name");
            String id = UUID.randomUUID().toString().replace("-", "");
            String type = java.net.URLConnection.guessContentTypeFromName(name);
            files.put(id, new Backend.Raw(type == null ? "application/octet-stream" : type, data));
            String url = b.url() + "im/file/" + id;
            if (bool(p, "head")) me.headurl = url;
            return ok("data", map("url", url, "size", data.length));
        });
        b.route("/im/file/*", r -> {
            Backend.Raw f = files.get(r.path.substring(r.path.lastIndexOf('/') + 1));
            if (f == null) throw new Backend.Fail(404, "no such file");
            return f;
        });
        b.method("FIM.createPcKey", r -> {
            String key = UUID.randomUUID().toString().replace("-", "");
            long flow = 1 + pcKeys.size();
            pcKeys.put(key, new long[]{flow, System.currentTimeMillis() + PC_KEY_LIFE_MS, 0});
            return ok("pckey", key, "pcflow", flow, "expire", PC_KEY_LIFE_MS);
        });
        on(b, "authPcLogin", (me, p) -> {
            long[] k = pcKeys.get(str(p, "pckey"));
            if (k == null || k[0] != num(p, "pcflow")) return ret(2, "unknown key");
            if (k[1] < System.currentTimeMillis()) return ret(3, "key expired");
            k[2] = me.uid;
            return ok();
        });
        installChatScreen(b);
    }

    /** Message ids each user deleted from their own history. */
    final Map<Long, Set<Long>> deleted = new HashMap<>();

    /** What the chat screen adds: paged history, deleting for oneself, red packets. */
    private void installChatScreen(Backend b) {
        on(b, "getMsgList", (me, p) -> {
            long key = num(p, "chatkey"), before = num(p, "before");
            Room room = rooms.get(key);
            Group g = groups.get(key);
            List<Map<String, Object>> all;
            if (room != null) all = room.messages;
            else if (g != null ? g.members.contains(me.uid) : other(key, me.uid) >= 0) all = chats.getOrDefault(key, new ArrayList<>());
            else return ret(2, "not a member");
            Set<Long> mine = deleted.getOrDefault(me.uid, new HashSet<>());
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0 && page.size() < num(p, "count"); i--) {
                Map<String, Object> m = all.get(i);
                if ((before == 0 || num(m, "chatmsgno") < before) && !mine.contains(num(m, "id"))) page.add(0, m);
            }
            return ok("data", page);
        });
        on(b, "delMessage", (me, p) -> {
            deleted.computeIfAbsent(me.uid, k -> new HashSet<>()).add(num(p, "id"));
            Room room = rooms.get(num(p, "chatkey"));
            for (Map<String, Object> m : room == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(room.messages)) {
                if (num(m, "id") != num(p, "id") || num(m, "uid") != me.uid) continue;
                room.messages.remove(m);
                for (long id : room.members) event(id, "roomDel", "roomKey", room.key, "chatmsgno", m.get("chatmsgno"));
            }
            return ok();
        });
        on(b, "sendRedPacket", (me, p) -> {
            long key = num(p, "chatkey"), amount = num(p, "amount");
            List<Long> to = new ArrayList<>();
            Group g = groups.get(key);
            if (g != null) {
                for (long id : g.members) if (id != me.uid && to.size() < Math.max(1, num(p, "count"))) to.add(id);
            } else if (store.users.containsKey(other(key, me.uid))) {
                to.add(other(key, me.uid));
            }
            if (amount <= 0 || to.isEmpty()) return ret(2, "no receiver");
            if (me.balance < amount) return ret(5, "insufficient balance");
            Map<String, Object> sent = send(me, map("chatkey", key, "msgtype", 1, "content", str(p, "greeting"),
                    "clientkey", UUID.randomUUID().toString()));
            if (num(sent, "ret") != 0) return sent;
            me.balance -= amount;
            for (int i = 0; i < to.size(); i++) {
                store.users.get(to.get(i)).balance += amount / to.size() + (i == 0 ? amount % to.size() : 0);
            }
            return sent;
        });
    }

    private Store.User byFid(String fid) {
        for (Store.User u : store.users.values()) if (String.valueOf(u.fid).equals(fid)) return u;
        return null;
    }

    private void on(Backend b, String name, Handler h) {
        b.method("FIM." + name, r -> {
            Store.User me = me(r);
            return me == null ? ret(401, "not logged in") : h.handle(me, r.param());
        });
    }

    Map<String, Object> send(Store.User me, Map<String, Object> p) {
        long key = num(p, "chatkey");
        Map<String, Object> m = map("id", nextMessage++, "chatkey", key, "uid", me.uid,
                "nickname", me.nickname, "headurl", me.headurl, "vipLevel", me.vipLevel,
                "msgtype", num(p, "msgtype"), "content", str(p, "content"), "clientkey", str(p, "clientkey"),
                "msgtime", System.currentTimeMillis() / 1000);
        Collection<Long> to;
        Group g = groups.get(key);
        Room room = rooms.get(key);
        if (g != null) {
            if (!g.members.contains(me.uid)) return ret(2, "not a member");
            m.put("isAdmin", g.host == me.uid ? 2 : g.admins.contains(me.uid) ? 1 : 0);
            to = g.members;
        } else if (room != null && room.members.contains(me.uid)) {
            m.put("chatmsgno", room.nextNo++);
            room.messages.add(m);
            if (room.messages.size() > ROOM_HISTORY) room.messages.remove(0);
            for (long id : room.members) if (id != me.uid) event(id, "msg", "message", m);
            return ok("data", m);
        } else {
            long other = other(key, me.uid);
            if (other < 0 || !store.users.containsKey(other)) return ret(2, "no such chat");
            if (im(other).black.contains(me.uid)) return ret(3, "blocked");
            List<Long> pair = new ArrayList<>();
            pair.add(me.uid);
            pair.add(other);
            to = pair;
        }
        List<Map<String, Object>> list = chats.computeIfAbsent(key, k -> new ArrayList<>());
        m.put("chatmsgno", list.size() + 1);
        list.add(m);
        for (long id : to) {
            Conv c = conv(id, key);
            c.hidden = false;
            if (id != me.uid) {
                c.unread++;
                event(id, "msg", "message", m);
            }
        }
        return ok("data", m);
    }

    private List<Object> conversations(long uid) {
        List<Object[]> rows = new ArrayList<>();
        Im im = im(uid);
        for (Map.Entry<Long, Conv> e : im.convs.entrySet()) {
            long key = e.getKey();
            Conv c = e.getValue();
            Group g = groups.get(key);
            if (c.hidden || (g == null && other(key, uid) < 0)) continue;
            List<Map<String, Object>> msgs = chats.get(key);
            Map<String, Object> last = msgs == null || msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
            if (g == null && last == null) continue;
            String name;
            if (g != null) {
                name = groupName(g);
            } else {
                Store.User o = store.users.get(other(key, uid));
                name = im.remarks.getOrDefault(o.uid, o.nickname);
            }
            long time = last != null ? ((Number) last.get("msgtime")).longValue() : g.created;
            rows.add(new Object[]{c.top, time, map("id", key, "conversationName", name,
                    "unreadCount", c.unread, "isChatTop", c.top, "isMute", c.mute, "lastMessage", last)});
        }
        rows.sort((a, b) -> !a[0].equals(b[0]) ? ((Boolean) a[0] ? -1 : 1) : Long.compare((Long) b[1], (Long) a[1]));
        List<Object> out = new ArrayList<>();
        for (Object[] r : rows) out.add(r[2]);
        return out;
    }

    private String groupName(Group g) {
        if (!g.name.isEmpty()) return g.name;
        StringBuilder sb = new StringBuilder();
        Iterator<Long> it = g.members.iterator();
        for (int i = 0; i < 3 && it.hasNext(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(store.users.get(it.next()).nickname);
        }
        return sb.toString();
    }

    private Room newRoom(long key) {
        Room room = new Room();
        room.key = key;
        for (Map<String, Object> live : store.lives) {
            Object id = live.get("groupId");
            if (id != null && String.valueOf(id).equals(String.valueOf(key))) room.name = String.valueOf(live.get("room_title"));
        }
        return room;
    }

    private void leaveRoom(long uid, long key) {
        Room room = rooms.get(key);
        if (room != null) room.members.remove(uid);
        im(uid).rooms.remove(key);
    }

    /** A "msgBox" notice (the match, scored as then) for each goal of a followed match since the last poll, by the match clock. */
    @SuppressWarnings("unchecked")
    private void goals(Store.User me, Im im) {
        long now = System.currentTimeMillis() / 1000, since = im.goalsPolled == 0 ? now : im.goalsPolled;
        im.goalsPolled = now;
        Map<String, Object> all = (Map<String, Object>) matchData.get("events");
        for (Map<String, Object> m : store.matches) {
            if (!me.focusMatches.contains(String.valueOf(m.get("id")))) continue;
            long home = 0, away = 0;
            for (Map<String, Object> e : (List<Map<String, Object>>) all.getOrDefault(String.valueOf(m.get("id")), new ArrayList<>())) {
                long at = num(m, "matchTime") + num(e, "time") * 60;
                if (num(e, "type") != 1 || at > now) continue;
                if (num(e, "position") == 1) home++; else away++;
                if (at <= since) continue;
                Map<String, Object> x = new LinkedHashMap<>(m);
                x.put("status", Store.status(m, now));
                x.put("homeScore", String.valueOf(home));
                x.put("awayScore", String.valueOf(away));
                event(me.uid, "msgBox", "data", x);
            }
        }
    }

    private void groupEvent(long uid, long groupId) {
        event(uid, "group", "groupid", groupId);
    }

    private void event(long uid, String type, Object... kv) {
        Im im = im(uid);
        if (!im.online) return;
        Map<String, Object> e = map(kv);
        e.put("type", type);
        e.put("seq", ++im.seq);
        im.events.add(e);
    }

    Map<String, Object> user(Store.User u) {
        Im im = im(u.uid);
        return map("id", u.uid, "fid", u.fid, "nickName", u.nickname, "headUrl", u.headurl,
                "sign", im.sign, "userType", 0, "vipLevel", u.vipLevel,
                "lastlogouttime", im.online ? 0 : im.lastLogout, "firstLetter", firstLetter(u.nickname));
    }

    private Map<String, Object> group(Group g) {
        return map("id", g.id, "name", groupName(g), "hostuid", g.host, "admins", new ArrayList<>(g.admins),
                "add_limits", g.addLimits, "send_msg_limits", g.sendMsgLimits, "look_limits", g.lookLimits,
                "white_uids", new ArrayList<>(g.white), "memberCount", g.members.size());
    }

    static String firstLetter(String name) {
        if (name == null || name.isEmpty()) return "#";
        char c = Character.toUpperCase(name.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    Im im(long uid) { return ims.computeIfAbsent(uid, k -> new Im()); }

    private Conv conv(long uid, long key) { return im(uid).convs.computeIfAbsent(key, k -> new Conv()); }

    /** The other user of a one-to-one key (smaller id high, larger low), or -1. */
    static long other(long key, long uid) {
        long high = key >>> 32, low = key & 0xffffffffL;
        if (high == 0) return -1;
        return high == uid ? low : low == uid ? high : -1;
    }

    private Store.User me(Request r) {
        Long uid = store.devices.get(r.str("deviceid"));
        return uid != null && String.valueOf(uid).equals(r.str("uid")) ? store.users.get(uid) : null;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = ret(0, "success");
        m.putAll(map(kv));
        return m;
    }

    static long num(Map<String, Object> p, String k) {
        Object v = p.get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : (long) Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return Boolean.TRUE.equals(v) || "true".equals(v) || "1".equals(String.valueOf(v));
    }

    static String str(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return v == null ? "" : v.toString();
    }

    /** Ids from a JSON array or a comma-separated text. */
    static List<Long> ids(Object v) {
        List<Long> out = new ArrayList<>();
        Iterable<?> items = v instanceof Iterable ? (Iterable<?>) v : v == null ? new ArrayList<>()
                : java.util.Arrays.asList(v.toString().split(","));
        for (Object o : items) {
            String s = String.valueOf(o).trim();
            if (!s.isEmpty()) out.add((long) Double.parseDouble(s));
        }
        return out;
    }
}
