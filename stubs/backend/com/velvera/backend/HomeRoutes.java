// Part of the backend stand-in (the app's server cannot be had here): the home tab's routes under
// /app/ (home tab options, news detail, watch history, ball circle posts with likes and comments).
package com.velvera.backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.velvera.backend.AppRoutes.num;
import static com.velvera.backend.AppRoutes.s;

final class HomeRoutes implements Backend.Module {
    private Store store;

    @Override
    public void install(Backend b) {
        store = b.store;
        b.route("/app/home/options", r -> store.homeOptions);
        b.route("/app/news/detail", r -> find(store.news, "id", r.str("id")));
        b.route("/app/history/list", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String room : need(r).watched) for (Map<String, Object> l : store.lives) if (s(l.get("room_id")).equals(room)) out.add(l);
            return out;
        });
        b.route("/app/ball/detail", r -> {
            Map<String, Object> p = new LinkedHashMap<>(post(r));
            List<Map<String, Object>> comments = comments(p);
            p.remove("comments");
            p.put("comment_num", String.valueOf(comments.size()));
            p.put("is_zan", liked(user(r), "p" + p.get("id")));
            return p;
        });
        b.route("/app/ball/zan", r -> {
            Store.User u = need(r);
            boolean comment = r.integer("type", 1) == 2;
            List<Map<String, Object>> all = new ArrayList<>();
            if (comment) for (Map<String, Object> p : store.balls) all.addAll(comments(p));
            Map<String, Object> target = comment ? find(all, "comment_id", r.str("id")) : post(r);
            String key = comment ? "zan" : "likes";
            boolean like = r.integer("is_zan", 1) == 1;
            String mark = (comment ? "c" : "p") + r.str("id");
            if (like ? u.likedBalls.add(mark) : u.likedBalls.remove(mark)) {
                target.put(key, Math.max(0, num(target, key) + (like ? 1 : -1)));
            }
            return target.get(key);
        });
        b.route("/app/ball/comment", r -> {
            Store.User u = need(r);
            String text = r.str("content");
            if (text == null || text.trim().isEmpty()) throw new Backend.Fail(1, "empty comment");
            int parent = r.integer("parent", 0);
            List<Map<String, Object>> comments = comments(post(r));
            if (parent != 0) find(comments, "comment_id", String.valueOf(parent));
            long id = 0;
            for (Map<String, Object> p : store.balls) for (Map<String, Object> c : comments(p)) id = Math.max(id, num(c, "comment_id"));
            Map<String, Object> c = Store.map("comment_id", id + 1, "parent", parent, "nickname", u.nickname,
                    "portrait", u.headurl, "content", text.trim(), "time",
                    LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), "zan", 0);
            comments.add(c);
            return c;
        });
        b.route("/app/ball/comment/list", r -> {
            Store.User u = user(r);
            int parent = r.integer("parent", 0);
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> c : comments(post(r))) {
                if (num(c, "parent") != parent) continue;
                Map<String, Object> x = new LinkedHashMap<>(c);
                x.put("is_zan", liked(u, "c" + c.get("comment_id")));
                all.add(x);
            }
            all.sort(Comparator.comparingLong((Map<String, Object> c) -> -num(c, "comment_id")));
            int limit = Math.max(1, r.integer("limit", 20)), from = (Math.max(1, r.integer("page", 1)) - 1) * limit;
            return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
        });
    }

    private Store.User user(Request r) {
        return store.byToken(r.str("token") != null ? r.str("token") : r.header("token"));
    }

    private Store.User need(Request r) throws Backend.Fail {
        Store.User u = user(r);
        if (u == null) throw new Backend.Fail(401, "login required");
        return u;
    }

    private Map<String, Object> post(Request r) throws Backend.Fail {
        return find(store.balls, "id", r.str("id"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> comments(Map<String, Object> post) {
        return (List<Map<String, Object>>) post.computeIfAbsent("comments", k -> new ArrayList<>());
    }

    private static int liked(Store.User u, String mark) {
        return u != null && u.likedBalls.contains(mark) ? 1 : 0;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String id) throws Backend.Fail {
        for (Map<String, Object> m : list) if (s(m.get(key)).equals(id)) return m;
        throw new Backend.Fail(404, "not found: " + id);
    }
}
