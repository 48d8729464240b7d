// Part of the backend stand-in (the app's server cannot be had here): all state, in memory,
// seeded from seed.json (matches, lives, anchors, news, banners, server config, leagues, goods,
// tasks, versions, users, home tab options, ball circle posts, playbacks). Match times in the seed
// are relative to today ("day", "clock").
package com.velvera.backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Store {
    public static final class User {
        public long uid;
        public long fid;
        public String zone;
        public String phone;
        public String password = "";
        public String payPassword = "";
        public String nickname;
        public String fname = "";
        public String headurl = "";
        public int vipLevel;
        public int points;
        public long balance;
        public int realStatus;
        public final Set<String> focusMatches = new LinkedHashSet<>();
        public final Set<String> followAnchors = new LinkedHashSet<>();
        public final Set<String> starLeagues = new LinkedHashSet<>();
        public final Set<String> likedNews = new LinkedHashSet<>();
        /** Ball circle likes: "p" + post id, "c" + comment id. */
        public final Set<String> likedBalls = new LinkedHashSet<>();
        /** Room ids watched, latest first. */
        public final List<String> watched = new ArrayList<>();
        public final Map<String, Integer> tasks = new HashMap<>();
        public final Set<String> signDays = new LinkedHashSet<>();
        public final List<Map<String, Object>> pointLog = new ArrayList<>();
        public final List<Map<String, Object>> exchanges = new ArrayList<>();

        /** The IM user (com.solrenor.lib.http.api.been.UserInfo). */
        public Map<String, Object> imUser() {
            return map("uid", uid, "fid", fid, "fname", fname, "name", nickname, "nickname", nickname,
                    "headurl", headurl, "vipLevel", vipLevel, "downurlcode", "h5/download");
        }

        /** The velvera user (com.velvera.live.entity.UserInfo). */
        public Map<String, Object> userInfo() {
            return map("id", uid, "username", nickname, "portrait", headurl, "phone", phone,
                    "realStatus", realStatus, "money", points, "moneyString", String.valueOf(points),
                    "balance", balance);
        }

        public void addPoints(int n, String reason) {
            points += n;
            pointLog.add(0, map("title", reason, "points", n, "total", points, "time", System.currentTimeMillis() / 1000));
        }
    }

    public Map<String, Object> config, share, notice, version;
    public List<Map<String, Object>> banners, matches, lives, anchors, news, leagues, goods, tasks, gifts;
    public List<Map<String, Object>> homeOptions, balls;
    public List<Object> heads;
    public int signPoints;
    /** Events of each match by its id, from match.json (MatchRoutes). */
    public Map<String, Object> events = new HashMap<>();
    /** Recorded lives of finished matches, by live_id. */
    public List<Map<String, Object>> playbacks;
    /** Maintenance: 1 while the service is withdrawn. */
    public int withdrawal;

    public final Map<Long, User> users = new LinkedHashMap<>();
    /** Session token (fastkey) to uid. */
    public final Map<String, Long> tokens = new HashMap<>();
    /** IM device id to the uid logged in on it. */
    public final Map<String, Long> devices = new HashMap<>();
    /** SMS codes issued, by zone + phone. */
    public final Map<String, String> codes = new HashMap<>();
    /** Guests registered, by device id. */
    public final Map<String, Long> guests = new HashMap<>();
    public final List<Map<String, Object>> errorLogs = new ArrayList<>();
    public final List<Map<String, Object>> actions = new ArrayList<>();
    public final List<Map<String, Object>> complaints = new ArrayList<>();
    /** Search words sent by the app, with how often each was sent. */
    public final Map<String, Integer> searches = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUid = 10001;

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Store seeded() throws IOException {
        Map<String, Object> seed = (Map<String, Object>) Json.parse(readSeed());
        Store s = new Store();
        s.config = (Map<String, Object>) seed.get("config");
        s.share = (Map<String, Object>) seed.get("share");
        s.notice = (Map<String, Object>) seed.get("notice");
        s.version = (Map<String, Object>) seed.get("version");
        s.banners = (List<Map<String, Object>>) seed.get("banners");
        s.matches = (List<Map<String, Object>>) seed.get("matches");
        s.lives = (List<Map<String, Object>>) seed.get("lives");
        s.anchors = (List<Map<String, Object>>) seed.get("anchors");
        s.news = (List<Map<String, Object>>) seed.get("news");
        s.leagues = (List<Map<String, Object>>) seed.get("leagues");
        s.goods = (List<Map<String, Object>>) seed.get("goods");
        s.tasks = (List<Map<String, Object>>) seed.get("tasks");
        s.gifts = (List<Map<String, Object>>) seed.get("gifts");
        s.homeOptions = (List<Map<String, Object>>) seed.get("homeOptions");
        s.balls = (List<Map<String, Object>>) seed.get("balls");
        s.heads = (List<Object>) seed.get("heads");
        s.signPoints = ((Number) seed.get("signPoints")).intValue();
        s.withdrawal = ((Number) seed.get("withdrawal")).intValue();
        s.playbacks = (List<Map<String, Object>>) seed.get("playbacks");
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        for (Map<String, Object> m : s.matches) {
            long day = ((Number) m.remove("day")).longValue();
            LocalTime clock = LocalTime.parse((String) m.remove("clock"));
            m.put("matchTime", today.plusDays(day).atTime(clock).atZone(zone).toEpochSecond());
        }
        for (Map<String, Object> u : (List<Map<String, Object>>) seed.get("users")) {
            User user = s.newUser((String) u.get("zone"), (String) u.get("phone"), (String) u.get("nickname"));
            user.password = (String) u.get("password");
            user.points = ((Number) u.get("points")).intValue();
            user.balance = ((Number) u.get("balance")).longValue();
            user.vipLevel = ((Number) u.get("vipLevel")).intValue();
        }
        for (Map<String, Object> a : s.anchors) {
            User user = new User();
            user.uid = user.fid = Long.parseLong((String) a.get("id"));
            user.zone = user.phone = "";
            user.nickname = (String) a.get("nickname");
            user.headurl = (String) a.get("portrait");
            s.users.put(user.uid, user);
        }
        return s;
    }

    private static String readSeed() throws IOException {
        String file = System.getProperty("velvera.backend.seed");
        try (InputStream in = file != null ? new FileInputStream(file) : Store.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not on the class path");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public User newUser(String zone, String phone, String nickname) {
        User u = new User();
        u.uid = nextUid++;
        u.fid = 1000000 + random.nextInt(9000000);
        u.zone = zone;
        u.phone = phone;
        u.nickname = nickname != null && !nickname.isEmpty() ? nickname : "user" + phone.substring(Math.max(0, phone.length() - 4));
        if (!heads.isEmpty()) u.headurl = String.valueOf(heads.get((int) (u.uid % heads.size())));
        users.put(u.uid, u);
        return u;
    }

    public User byPhone(String zone, String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone) && (zone == null || zone.isEmpty() || u.zone.equals(zone))) return u;
        }
        return null;
    }

    /** The user of a session token, or null. */
    public User byToken(String token) {
        Long uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    public String newSession(User u, String device) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.uid);
        if (device != null) devices.put(device, u.uid);
        return token;
    }

    /** Issues a 4-digit SMS code for the phone (the stand-in prints it instead of texting it). */
    public String issueCode(String zone, String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(zone + " " + phone, code);
        System.out.println("backend stand-in: SMS code for +" + zone + " " + phone + " is " + code);
        return code;
    }

    /** The last code issued to the phone (what the SMS would have said). */
    public String lastCode(String zone, String phone) { return codes.get(zone + " " + phone); }

    /** True once per issued code: a code is spent when it matches. */
    public boolean useCode(String zone, String phone, String code) {
        String key = zone + " " + phone;
        if (code == null || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    public long newGuest() { return 900000000L + random.nextInt(99999999); }

    /** Minutes from kick-off at which each in-play status ends (even: play, odd: a break): halves, quarters. */
    private static final int[][] CLOCK = {{2, 45, 3, 60, 4, 105}, {2, 12, 3, 14, 4, 26, 5, 41, 6, 53, 7, 55, 8, 67}};
    private static final String[][] LABELS = {{"", "未开赛", "上半场", "中场", "下半场", "", "", "", "完场"},
            {"", "未开赛", "第一节", "第一节完", "第二节", "第二节完", "第三节", "第三节完", "第四节", "", "完场"}};

    private static int sport(Map<String, Object> match) {
        return ((Number) match.get("type")).intValue() == 2 ? 1 : 0;
    }

    /** Match status from its time: 1 not started, the halves and half time (basketball: quarters), then finished. */
    public static int status(Map<String, Object> match, long nowSec) {
        long start = ((Number) match.get("matchTime")).longValue();
        if (nowSec < start) return 1;
        int[] c = CLOCK[sport(match)];
        for (int i = 0; i < c.length; i += 2) if (nowSec < start + c[i + 1] * 60L) return c[i];
        return finished(match);
    }

    /** Minutes played by now; the clock stops in the breaks (football 90 in all, basketball 48). */
    public static long played(Map<String, Object> match, long nowSec) {
        long min = Math.max(0, nowSec - ((Number) match.get("matchTime")).longValue()) / 60, from = 0, out = 0;
        int[] c = CLOCK[sport(match)];
        for (int i = 0; i < c.length; from = c[i + 1], i += 2) if (c[i] % 2 == 0) out += Math.max(0, Math.min(min, c[i + 1]) - from);
        return out;
    }

    /** A match's events (match.json): minute, type, side (position 1 home, 2 away), player. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> events(Map<String, Object> match) {
        return (List<Map<String, Object>>) events.getOrDefault(String.valueOf(match.get("id")), new ArrayList<>());
    }

    /** A goal: type 1, or 8 a penalty. */
    public static boolean goal(Map<String, Object> event) {
        return AppRoutes.num(event, "type") == 1 || AppRoutes.num(event, "type") == 8;
    }

    /** The match now: status and its label, the score so far (football from its goals, basketball in step with the clock). */
    public Map<String, Object> now(Map<String, Object> match, long nowSec) {
        Map<String, Object> x = new LinkedHashMap<>(match);
        int st = status(match, nowSec);
        long played = played(match, nowSec), home = 0, away = 0;
        if (sport(match) == 1) {
            home = AppRoutes.num(match, "homeScore") * played / 48;
            away = AppRoutes.num(match, "awayScore") * played / 48;
        }
        for (Map<String, Object> e : events(match)) {
            if (goal(e) && AppRoutes.num(e, "time") <= played) {
                if (AppRoutes.num(e, "position") == 1) home++; else away++;
            }
        }
        x.put("status", st);
        x.put("status_2", LABELS[sport(match)][st]);
        x.put("homeScore", String.valueOf(home));
        x.put("awayScore", String.valueOf(away));
        return x;
    }

    /** The finished status: 8 for football, 10 for basketball (type 2). */
    public static int finished(Map<String, Object> match) {
        return ((Number) match.get("type")).intValue() == 2 ? 10 : 8;
    }
}
