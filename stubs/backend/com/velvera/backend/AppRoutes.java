// Part of the backend stand-in (the app's server cannot be had here): the velvera API under /app/
// (config, maintenance, banners, matches by day and type, follows, leagues, recommend feed,
// anchors, lives, news pages and likes, search, user info, sign-in, tasks and points, goods and
// exchanges, heartbeats, action logs, guest devices, phone login), the update file under /files/,
// the pages under /h5/ and /agreement/ and one placeholder picture (picture.png) for every name
// under /img/. The session token comes as the "token" parameter or header.
package com.velvera.backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.velvera.backend.Store.map;

final class AppRoutes implements Backend.Module {
    private Store store;

    @Override
    public void install(Backend b) {
        store = b.store;
        b.route("/app/config", r -> new LinkedHashMap<>(store.config));
        b.route("/app/config/share", r -> store.share);
        b.route("/app/config/notice", r -> store.notice);
        b.route("/app/maintain", r -> map("withdrawal", store.withdrawal));
        b.route("/app/banner/list", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : store.banners) if (num(m, "status") == 1) out.add(m);
            out.sort(Comparator.comparingLong(m -> num(m, "sort")));
            return out;
        });
        b.route("/app/match/list", r -> page(r, matches(r.integer("type", 0), null, false)));
        b.route("/app/match/hot", r -> hot(matches(r.integer("type", 0), null, true), false));
        b.route("/app/match/today_hot", r -> hot(matches(r.integer("type", 0), LocalDate.now().toString(), true), true));
        b.route("/app/match/focus/list", r -> {
            Store.User u = need(r);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : matches(0, null, false)) if (u.focusMatches.contains(m.get("id"))) out.add(m);
            return out;
        });
        b.route("/app/match/focus", r -> toggle(need(r).focusMatches, find(store.matches, r.str("id")), true));
        b.route("/app/match/unfocus", r -> toggle(need(r).focusMatches, find(store.matches, r.str("id")), false));
        b.route("/app/league/list", r -> leagues(null));
        b.route("/app/league/star/list", r -> leagues(need(r)));
        b.route("/app/league/star", r -> toggle(need(r).starLeagues, find(store.leagues, r.str("id")), r.integer("star", 1) == 1));
        b.route("/app/recommend", r -> {
            Store.User u = user(r);
            List<Object> out = new ArrayList<>();
            out.add(map("type", 1, "title", "live", "total", store.lives.size(), "list", sorted(store.lives, "heat")));
            out.add(map("type", 2, "title", "anchor", "total", store.anchors.size(), "list", anchors(u)));
            List<Map<String, Object>> top = new ArrayList<>();
            for (Map<String, Object> n : store.news) if ("1".equals(n.get("isTop"))) top.add(n);
            out.add(map("type", 3, "title", "news", "total", top.size(), "list", top));
            return out;
        });
        b.route("/app/anchor/ranking", r -> anchors(user(r)));
        b.route("/app/anchor/follow", r -> {
            Store.User u = need(r);
            Map<String, Object> a = find(store.anchors, r.str("id"));
            boolean follow = r.integer("follow", 1) == 1;
            boolean changed = follow ? u.followAnchors.add(s(a.get("id"))) : u.followAnchors.remove(s(a.get("id")));
            if (changed) a.put("fansNumber", num(a, "fansNumber") + (follow ? 1 : -1));
            return map("is_follow", follow ? 1 : 0, "fansNumber", a.get("fansNumber"));
        });
        b.route("/app/anchor/follow/list", r -> new ArrayList<>(need(r).followAnchors));
        b.route("/app/live/list", r -> {
            int type = r.integer("type", 0);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : sorted(store.lives, "heat")) if (type == 0 || num(l, "match_type") == type) out.add(l);
            return page(r, out);
        });
        b.route("/app/news/list", r -> {
            List<Map<String, Object>> all = new ArrayList<>(store.news);
            all.sort(Comparator.comparingLong((Map<String, Object> n) -> -num(n, "publishedAt")));
            int size = Math.max(1, r.integer("size", 10)), pageNum = Math.max(1, r.integer("page", 1));
            return map("totalCount", all.size(), "pageSize", size, "pageNum", pageNum,
                    "totalPage", (all.size() + size - 1) / size, "list", page(all, pageNum, size));
        });
        b.route("/app/news/like", r -> {
            Map<String, Object> n = find(store.news, r.str("id"));
            Store.User u = user(r);
            boolean like = r.integer("like", 1) == 1;
            boolean changed = u == null || (like ? u.likedNews.add(s(n.get("id"))) : u.likedNews.remove(s(n.get("id"))));
            if (changed) n.put("likeCount", Math.max(0, num(n, "likeCount") + (like ? 1 : -1)));
            return n.get("likeCount");
        });
        b.route("/app/search", r -> {
            String k = r.str("keyword") == null ? "" : r.str("keyword").toLowerCase(Locale.ROOT);
            return map("matches", search(matches(0, null, false), k, "homeName", "awayName", "shortNameZh"));
        });
        b.route("/app/user/sms", r -> {
            String zone = r.str("zone") == null ? "86" : r.str("zone");
            if (!AccountMethods.validPhone(zone, r.str("phone"))) throw new Backend.Fail(100, "invalid phone number");
            store.issueCode(zone, r.str("phone"));
            return true;
        });
        b.route("/app/user/login", r -> {
            String zone = r.str("zone") == null ? "86" : r.str("zone");
            Store.User u = store.byPhone(zone, r.str("phone"));
            if (r.str("code") != null) {
                if (!store.useCode(zone, r.str("phone"), r.str("code"))) throw new Backend.Fail(1, "wrong verification code");
                if (u == null) u = store.newUser(zone, r.str("phone"), null);
            } else if (u == null || u.password.isEmpty() || !u.password.equalsIgnoreCase(r.str("password"))) {
                throw new Backend.Fail(1, "wrong account or password");
            }
            return map("id", u.uid, "token", store.newSession(u, null));
        });
        b.route("/app/user/info", r -> need(r).userInfo());
        b.route("/app/user/sign/status", r -> map("status", need(r).signDays.contains(LocalDate.now().toString()) ? 0 : 1));
        b.route("/app/user/sign", r -> {
            Store.User u = need(r);
            if (!u.signDays.add(LocalDate.now().toString())) throw new Backend.Fail(1, "already signed today");
            u.addPoints(store.signPoints, "sign");
            if (u.tasks.getOrDefault("1", 0) == 0) u.tasks.put("1", 1);
            return map("points", u.points, "days", u.signDays.size());
        });
        b.route("/app/task/list", r -> {
            Store.User u = need(r);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : store.tasks) {
                Map<String, Object> x = new LinkedHashMap<>(t);
                x.put("status", u.tasks.getOrDefault(s(t.get("id")), 0));
                out.add(x);
            }
            return out;
        });
        b.route("/app/task/complete", r -> {
            Store.User u = need(r);
            String id = s(find(store.tasks, r.str("id")).get("id"));
            if (u.tasks.getOrDefault(id, 0) == 0) u.tasks.put(id, 1);
            return u.tasks.get(id);
        });
        b.route("/app/task/reward", r -> {
            Store.User u = need(r);
            Map<String, Object> t = find(store.tasks, r.str("id"));
            if (u.tasks.getOrDefault(s(t.get("id")), 0) != 1) throw new Backend.Fail(1, "task not claimable");
            u.tasks.put(s(t.get("id")), 2);
            u.addPoints((int) num(t, "coin"), s(t.get("name")));
            return u.points;
        });
        b.route("/app/points/list", r -> need(r).pointLog);
        b.route("/app/goods/list", r -> store.goods);
        b.route("/app/goods/exchange", r -> {
            Store.User u = need(r);
            Map<String, Object> g = find(store.goods, r.str("id"));
            int price = (int) num(g, "price");
            if (num(g, "stock") <= 0) throw new Backend.Fail(1, "sold out");
            if (u.points < price) throw new Backend.Fail(2, "not enough points");
            g.put("stock", num(g, "stock") - 1);
            u.addPoints(-price, s(g.get("name")));
            Map<String, Object> e = map("id", u.exchanges.size() + 1, "goodsId", g.get("id"), "name", g.get("name"),
                    "img", g.get("img"), "price", price, "address", r.str("address"), "time", System.currentTimeMillis() / 1000);
            u.exchanges.add(0, e);
            return e;
        });
        b.route("/app/exchange/list", r -> need(r).exchanges);
        b.route("/app/gift/list", r -> store.gifts);
        b.route("/app/heartbeat", r -> {
            store.actions.add(map("type", "heartbeat", "userType", r.integer("userType", 0), "userId", r.str("userId")));
            return true;
        });
        b.route("/app/heartbeat/customer", r -> {
            store.actions.add(map("type", "heartbeat", "userType", 2, "userId", need(r).uid));
            return true;
        });
        b.route("/app/log/action", r -> {
            store.actions.add(map("type", r.integer("type", 0), "userId", r.str("userId"), "roomId", r.str("roomId"),
                    "matchType", r.str("matchType"), "matchId", r.str("matchId"), "liveId", r.str("liveId")));
            return store.actions.size();
        });
        b.route("/app/device/register", r -> {
            String device = r.str("deviceId");
            if (device == null || device.isEmpty()) throw new Backend.Fail(1, "no device id");
            Long guest = store.guests.computeIfAbsent("device:" + device, k -> store.newGuest());
            return map("identifier", String.valueOf(guest), "guestId", guest);
        });
        b.route("/app/device/unregister", r -> store.guests.remove("device:" + r.str("deviceId")) != null);
        b.route("/files/*", r -> {
            String name = r.path.substring("/files/".length());
            if (!name.equals(store.version.get("file"))) throw new Backend.Fail(404, "no file " + name);
            byte[] body = new byte[(int) num(store.version, "size")];
            byte[] v = name.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < body.length; i++) body[i] = v[i % v.length];
            return new Backend.Raw("application/vnd.android.package-archive", body);
        });
        Backend.Route pages = r -> {
            String page = r.path.substring(r.path.indexOf('/', 1) + 1);
            Store.User u = user(r);
            String html = "<html><head><meta charset=\"utf-8\"><title>" + page + "</title></head><body><h1>" + page
                    + "</h1>" + (u == null ? "" : "<p>" + u.nickname + " · " + u.points + "</p>") + "</body></html>";
            return new Backend.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        };
        b.route("/h5/*", pages);
        b.route("/agreement/*", pages);
        b.route("/img/*", r -> new Backend.Raw("image/png", Files.readAllBytes(Paths.get(AppRoutes.class.getResource("picture.png").toURI()))));
    }

    private Store.User user(Request r) {
        String token = r.str("token") != null ? r.str("token") : r.header("token");
        return store.byToken(token);
    }

    private Store.User need(Request r) throws Backend.Fail {
        Store.User u = user(r);
        if (u == null) throw new Backend.Fail(401, "login required");
        return u;
    }

    /** Matches with their status, its label and the score as of now, by kick-off time. */
    private List<Map<String, Object>> matches(int type, String day, boolean hotOnly) {
        long now = Instant.now().getEpochSecond();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : store.matches) {
            long t = num(m, "matchTime");
            if (type != 0 && num(m, "type") != type) continue;
            if (hotOnly && num(m, "hot") != 1) continue;
            if (day != null && !Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault()).toLocalDate().toString().equals(day)) continue;
            Map<String, Object> x = store.now(m, now);
            x.put("host", MatchRoutes.hosts(store, s(m.get("id"))));
            if (num(x, "status") == 1) {
                x.put("homeScore", "");
                x.put("awayScore", "");
            }
            out.add(x);
        }
        out.sort(Comparator.comparingLong(m -> num(m, "matchTime")));
        return out;
    }

    private List<Map<String, Object>> hot(List<Map<String, Object>> list, boolean keepFinished) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list) if (keepFinished || num(m, "status") != Store.finished(m)) out.add(m);
        return out;
    }

    private List<Object> leagues(Store.User starredBy) {
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> all = matches(0, null, false);
        for (Map<String, Object> l : store.leagues) {
            if (starredBy != null && !starredBy.starLeagues.contains(s(l.get("id")))) continue;
            List<Map<String, Object>> ms = new ArrayList<>();
            for (Map<String, Object> m : all) if (s(l.get("id")).equals(m.get("competitionId"))) ms.add(m);
            Map<String, Object> x = new LinkedHashMap<>(l);
            x.put("count", ms.size());
            x.put("matches", ms);
            out.add(x);
        }
        return out;
    }

    private List<Map<String, Object>> anchors(Store.User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : sorted(store.anchors, "heat")) {
            Map<String, Object> x = new LinkedHashMap<>(a);
            x.put("is_follow", u != null && u.followAnchors.contains(s(a.get("id"))) ? 1 : 0);
            x.put("free_id", num(a, "id"));
            out.add(x);
        }
        return out;
    }

    private static List<Map<String, Object>> sorted(List<Map<String, Object>> list, String desc) {
        List<Map<String, Object>> out = new ArrayList<>(list);
        out.sort(Comparator.comparingLong((Map<String, Object> m) -> -num(m, desc)));
        return out;
    }

    private static List<Map<String, Object>> search(List<Map<String, Object>> list, String k, String... fields) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (k.isEmpty()) return out;
        for (Map<String, Object> m : list) {
            for (String f : fields) {
                if (m.get(f) != null && m.get(f).toString().toLowerCase(Locale.ROOT).contains(k)) {
                    out.add(m);
                    break;
                }
            }
        }
        return out;
    }

    /** One page ("page" from 1, "size"); without "size" the whole list. */
    private static <T> List<T> page(Request r, List<T> all) {
        return page(all, Math.max(1, r.integer("page", 1)), Math.max(1, r.integer("size", Math.max(1, all.size()))));
    }

    private static <T> List<T> page(List<T> all, int pageNum, int size) {
        int from = (pageNum - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static boolean toggle(java.util.Set<String> set, Map<String, Object> item, boolean on) {
        String id = s(item.get("id"));
        if (on) set.add(id); else set.remove(id);
        return on;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id) throws Backend.Fail {
        for (Map<String, Object> m : list) if (s(m.get("id")).equals(id)) return m;
        throw new Backend.Fail(404, "not found: " + id);
    }

    static long num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : Long.parseLong(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String s(Object o) { return o == null ? "" : o.toString(); }
}
