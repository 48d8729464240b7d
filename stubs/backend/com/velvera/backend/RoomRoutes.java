// Part of the backend stand-in (the app's server cannot be had here): the live and match room's
// routes under /app/room/: an anchor's room, a match's room and a playback with what the room shows
// (host, stream lines, group chat, notices from the server config), the room's activity icons,
// entering and watching (presence), the host's greetings sent into a private chat
// (IMTools.sendChatMsg); and the watch history it adds to (/app/history/add). A room's host
// chats as the anchor's own IM user (seeded with the anchor's user id).
package com.velvera.backend;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.velvera.backend.AppRoutes.num;
import static com.velvera.backend.AppRoutes.s;
import static com.velvera.backend.Store.map;

final class RoomRoutes implements Backend.Module {
    private final ImMethods im;
    private Store store;
    /** Viewers in each anchor's room: uids, or "guest:" + guest id. */
    private final Map<String, Set<String>> viewers = new HashMap<>();

    RoomRoutes(ImMethods im) { this.im = im; }

    @Override
    public void install(Backend b) {
        store = b.store;
        b.method("IMTools.sendChatMsg", r -> {
            Store.User me = store.users.get(store.devices.get(r.str("deviceid")));
            if (me == null || !String.valueOf(me.uid).equals(r.str("uid"))) return AccountMethods.ret(401, "not logged in");
            Map<String, Object> p = r.param();
            long key = ImMethods.num(p, "chatkey");
            Store.User host = store.users.get(ImMethods.other(key, me.uid));
            if (host == null) return AccountMethods.ret(2, "no such chat");
            int sent = 0;
            for (Object item : (List<?>) p.getOrDefault("data", new ArrayList<>())) {
                if (im.send(host, map("chatkey", key, "msgtype", 1, "content", ImMethods.str((Map<String, Object>) item, "content"))).get("ret").equals(0)) sent++;
            }
            Map<String, Object> reply = AccountMethods.ret(0, "success");
            reply.put("data", sent);
            return reply;
        });
        b.route("/app/room/info", r -> room(find(store.lives, "room_id", r.str("roomId"))));
        b.route("/app/room/match", r -> match(find(store.matches, "id", r.str("id")), null));
        b.route("/app/room/playback", r -> {
            Map<String, Object> p = find(store.playbacks, "live_id", r.str("id"));
            return match(find(store.matches, "id", s(p.get("match_id"))), p);
        });
        b.route("/app/room/activity", r -> {
            List<Object> out = new ArrayList<>();
            if (num(store.config, "ad_status") == 1) out.add(map("img", store.config.get("ad_img"), "url", store.config.get("ad_url")));
            if (num(store.config, "is_lb") == 1) out.add(map("img", store.config.get("home_red_img"), "url", store.config.get("home_red_url")));
            return out;
        });
        b.route("/app/room/enter", r -> {
            Map<String, Object> live = find(store.lives, "room_id", r.str("roomId"));
            live.put("heat", num(live, "heat") + 1);
            return live.get("heat");
        });
        b.route("/app/history/add", r -> {
            Store.User u = store.byToken(r.str("token"));
            if (u == null) throw new Backend.Fail(401, "login required");
            u.watched.remove(r.str("roomId"));
            u.watched.add(0, r.str("roomId"));
            return u.watched.size();
        });
        b.route("/app/room/watch", r -> {
            Store.User u = store.byToken(r.str("token"));
            String viewer = u != null ? String.valueOf(u.uid) : "guest:" + r.str("guestId");
            Set<String> room = viewers.computeIfAbsent(r.str("userId"), k -> new LinkedHashSet<>());
            if ("in".equals(r.str("action"))) room.add(viewer); else room.remove(viewer);
            store.actions.add(map("type", "watch", "action", r.str("action"), "userId", r.str("userId"), "viewer", viewer));
            return room.size();
        });
    }

    private Map<String, Object> room(Map<String, Object> live) {
        Map<String, Object> anchor = anchor(num(live, "user_id"));
        Map<String, Object> out = map("roomId", s(live.get("room_id")), "roomTitle", live.get("room_title"),
                "roomCover", live.get("room_cover"), "groupId", live.get("groupId"), "userId", live.get("user_id"),
                "free_id", host(anchor), "nickname", live.get("nickname"), "portrait", live.get("portrait"),
                "heat", live.get("heat"), "liveStatus", live.get("live_status"), "pushStatus", live.get("push_status"),
                "liveUrl", live.get("live_url"), "live_url_data", "", "live_url_list", live.get("live_url_list"),
                "marqueeText", marquee(), "matchType", live.get("match_type"));
        if (anchor != null) {
            out.put("desc", anchor.get("desc"));
            out.put("liveTrailer", anchor.get("desc"));
            out.put("fansNumber", anchor.get("fansNumber"));
        }
        Object matchId = live.get("match_id");
        for (Map<String, Object> m : store.matches) {
            if (!s(m.get("id")).equals(s(matchId))) continue;
            out.put("matchId", matchId);
            for (String k : new String[]{"competitionId", "homeId", "homeName", "homeLogo", "awayId", "awayName", "awayLogo"}) {
                out.put(k, m.get(k));
            }
        }
        return out;
    }

    /** The match as it stands now, with the room streaming it; a playback's stream replaces the live one. */
    private Map<String, Object> match(Map<String, Object> m, Map<String, Object> playback) {
        long now = Instant.now().getEpochSecond();
        Map<String, Object> out = store.now(m, now);
        if (num(out, "status") > 1) {
            out.put("score", out.get("homeScore") + "-" + out.get("awayScore"));
            out.put("show_time", Store.played(m, now) + "'");
        }
        for (Map<String, Object> live : store.lives) {
            if (s(m.get("id")).equals(s(live.get("match_id")))) out.put("groupId", live.get("groupId"));
        }
        Map<String, Object> anchor = anchor(num(playback != null ? playback : m, playback != null ? "user_id" : "userId"));
        out.put("free_id", host(anchor));
        if (anchor != null) {
            out.put("desc", anchor.get("desc"));
            out.put("nickname", anchor.get("nickname"));
            out.put("portrait", anchor.get("portrait"));
        }
        out.put("marqueeText", marquee());
        out.put("live_url_data", "");
        if (playback != null) {
            out.put("userId", playback.get("user_id"));
            out.put("liveUrl", playback.get("live_url"));
            out.put("live_url_list", playback.get("live_url_list"));
            out.put("heat", playback.get("heat"));
        }
        return out;
    }

    /** The room's notices and ads, and the host's greetings, as the server config sets them. */
    private Map<String, Object> marquee() {
        Map<String, Object> c = store.config;
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : new String[]{"pmd_content", "pmd_url", "private_img", "private_title", "private_info", "private_url",
                "private_status", "room_ad_title", "room_ad_time", "room_ad_data", "room_ad_status", "chat_url",
                "automatically_send_data"}) {
            if (c.containsKey(k)) out.put(k, c.get(k));
        }
        return out;
    }

    private Map<String, Object> anchor(long uid) {
        for (Map<String, Object> a : store.anchors) if (num(a, "id") == uid) return a;
        return null;
    }

    /** The anchor's IM user id (0 without an anchor). */
    private static long host(Map<String, Object> anchor) {
        return anchor == null ? 0 : num(anchor, "id");
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String id) throws Backend.Fail {
        for (Map<String, Object> m : list) if (s(m.get(key)).equals(id)) return m;
        throw new Backend.Fail(404, "not found: " + id);
    }
}
