// Part of the backend stand-in (the app's server cannot be had here): match data and the league
// library under /app/ (competitions by type, level and area, a match's live data, box score, odds
// and analysis, a league's statistics by its sport, table, teams and players). Its extra data
// (countries, players, events, odds, past meetings) is seeded from match.json beside this file;
// every answer is computed from that, the store's matches and the clock.
package com.velvera.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.velvera.backend.AppRoutes.num;
import static com.velvera.backend.AppRoutes.s;
import static com.velvera.backend.Store.map;

final class MatchRoutes implements Backend.Module {
    /** Statistic types of the basketball rankings and the box-score field each one sums. */
    private static final Map<String, String> STAT_FIELDS = new LinkedHashMap<>();

    static {
        STAT_FIELDS.put("得分", "goal");
        STAT_FIELDS.put("篮板", "backboard");
        STAT_FIELDS.put("助攻", "assist");
        STAT_FIELDS.put("抢断", "snatch");
        STAT_FIELDS.put("盖帽", "blockShots");
    }

    private Store store;
    private Map<String, Object> data;

    @Override
    public void install(Backend b) {
        store = b.store;
        data = load();
        store.events = section("events");
        b.route("/app/competition/list", r -> competitions(r.integer("type", 0), r.integer("level", 0), null, null));
        b.route("/app/competition/area", r -> {
            String country = r.str("countryId");
            List<Object> countries = new ArrayList<>();
            for (Map<String, Object> c : list("countries")) if (s(c.get("areaId")).equals(r.str("areaId"))) countries.add(c);
            return map("countries", country == null ? countries : new ArrayList<>(),
                    "competitions", competitions(r.integer("type", 0), 0, country == null ? r.str("areaId") : null, country));
        });
        b.route("/app/match/detail", r -> detail(match(r.str("id"))));
        b.route("/app/match/players", r -> {
            Map<String, Object> m = match(r.str("id"));
            return map("home", lines(m, true), "away", lines(m, false));
        });
        b.route("/app/match/index", r -> {
            Map<String, Object> m = match(r.str("id"));
            List<Object> out = new ArrayList<>();
            for (Object c : (List<?>) data.get("companies")) {
                int company = ((Number) c).intValue();
                out.add(map("company_id", company, "initial", join(odds(m, 1, company, false)), "realtime", join(odds(m, 1, company, true))));
            }
            return out;
        });
        b.route("/app/match/index/detail", r -> {
            Map<String, Object> m = match(r.str("id"));
            int company = r.integer("company", 0), index = r.integer("index", 1);
            List<Object> rows = new ArrayList<>();
            if (num(m, "status") != 1) {
                rows.add(row(Instant.now().getEpochSecond(), minute(m) + "", odds(m, index, company, true), score(m)));
            }
            rows.add(row(num(m, "matchTime") - 86400, "", odds(m, index, company, false), ""));
            return rows;
        });
        b.route("/app/match/analysis", r -> analysis(match(r.str("id"))));
        b.route("/app/league/teams", r -> {
            List<String> ids = r.str("ids") == null ? null : Arrays.asList(r.str("ids").split(","));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : teams().values()) {
                if (ids != null ? ids.contains(s(t.get("id"))) : s(t.get("competition_id")).equals(r.str("competitionId"))) out.add(t);
            }
            return out;
        });
        b.route("/app/league/players", r -> {
            List<Object> out = new ArrayList<>();
            Map<String, Map<String, Object>> teams = teams();
            for (Map<String, Object> p : list("players")) {
                Map<String, Object> t = teams.get(s(p.get("team_id")));
                if (t != null && s(t.get("competition_id")).equals(r.str("competitionId"))) out.add(p);
            }
            return out;
        });
        b.route("/app/league/basketball/stat", r -> basketballStat(r.str("competitionId"), r.str("type")));
        b.route("/app/league/basketball/ranking", r -> ranking(r.str("competitionId")));
    }

    /** The live rooms showing a match. */
    static List<Map<String, Object>> hosts(Store store, String matchId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : store.lives) if (matchId.equals(l.get("match_id"))) out.add(l);
        return out;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> load() {
        try (InputStream in = MatchRoutes.class.getResourceAsStream("match.json")) {
            if (in == null) throw new IOException("match.json not on the class path");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return (Map<String, Object>) Json.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> section(String key) {
        return (Map<String, Object>) data.get(key);
    }

    /** The store's matches with their status now, and the seeded past meetings (finished). */
    private List<Map<String, Object>> allMatches() {
        long now = Instant.now().getEpochSecond();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : store.matches) {
            out.add(store.now(m, now));
        }
        int n = 0;
        for (Map<String, Object> h : list("history")) {
            Map<String, Object> x = new LinkedHashMap<>(h);
            x.put("id", "h" + ++n);
            x.put("matchTime", now - num(h, "daysAgo") * 86400);
            x.put("status", Store.finished(x));
            out.add(x);
        }
        return out;
    }

    private Map<String, Object> match(String id) throws Backend.Fail {
        for (Map<String, Object> m : allMatches()) if (s(m.get("id")).equals(id)) return m;
        throw new Backend.Fail(404, "no match " + id);
    }

    private static boolean finished(Map<String, Object> m) {
        return num(m, "status") == Store.finished(m);
    }

    /** Minutes played: 0 before kick-off, all when finished. */
    private static long minute(Map<String, Object> m) {
        return Store.played(m, Instant.now().getEpochSecond());
    }

    private static String score(Map<String, Object> m) {
        return num(m, "homeScore") + "-" + num(m, "awayScore");
    }

    private List<Object> competitions(int type, int level, String areaId, String countryId) {
        Map<String, Object> meta = section("competitions");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> l : store.leagues) {
            @SuppressWarnings("unchecked")
            Map<String, Object> x = (Map<String, Object>) meta.get(s(l.get("id")));
            if (x == null || type != 0 && num(l, "type") != type || level != 0 && num(x, "level") != level) continue;
            if (countryId != null && !countryId.equals(x.get("countryId"))) continue;
            if (areaId != null && !areaId.equals(country(s(x.get("countryId"))).get("areaId"))) continue;
            out.add(map("id", l.get("id"), "name_zh", l.get("name"), "logo", l.get("logo"), "type", l.get("type")));
        }
        return out;
    }

    private Map<String, Object> country(String id) {
        for (Map<String, Object> c : list("countries")) if (s(c.get("id")).equals(id)) return c;
        return map();
    }

    /** Teams by id, in the order they first play, each with a number (for analysis rows). */
    private Map<String, Map<String, Object>> teams() {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        for (Map<String, Object> m : store.matches) {
            for (String side : new String[]{"home", "away"}) {
                String id = s(m.get(side + "Id"));
                if (!out.containsKey(id)) {
                    out.put(id, map("id", id, "name_zh", m.get(side + "Name"), "logo", m.get(side + "Logo"),
                            "competition_id", m.get("competitionId"), "number", out.size() + 1));
                }
            }
        }
        return out;
    }

    /**
     * A side's box score: its players with their usual lines, the team's points shared by their
     * usual scoring and made up of shots, threes and free throws. Football sides give the line-up
     * with each player's goals so far; a basketball match not started gives no lines.
     */
    private List<Object> lines(Map<String, Object> m, boolean home) {
        String team = s(m.get(home ? "homeId" : "awayId"));
        List<Map<String, Object>> players = new ArrayList<>();
        for (Map<String, Object> p : list("players")) if (team.equals(p.get("team_id"))) players.add(p);
        List<Object> out = new ArrayList<>();
        if (num(m, "type") == 1) {
            for (Map<String, Object> p : players) {
                long goals = 0;
                for (Map<String, Object> e : store.events(m)) {
                    if (p.get("name_zh").equals(e.get("player_name")) && Store.goal(e) && num(e, "time") <= minute(m)) goals++;
                }
                out.add(map("number", p.get("number"), "name", p.get("name_zh"), "start", p.get("start"), "goal", s(goals),
                        "player_id", p.get("id"), "team_id", team));
            }
            return out;
        }
        if (num(m, "status") == 1 || players.isEmpty()) return out;
        long points = num(m, home ? "homeScore" : "awayScore"), weights = 0, given = 0;
        long margin = (num(m, "homeScore") - num(m, "awayScore")) * (home ? 1 : -1);
        for (Map<String, Object> p : players) weights += num(p, "pts");
        for (int i = 0; i < players.size(); i++) {
            Map<String, Object> p = players.get(i);
            long goal = i == players.size() - 1 ? points - given : points * num(p, "pts") / weights;
            given += goal;
            long reb = num(p, "reb"), three = goal / 9, free = goal / 6 + (goal - three * 3 - goal / 6) % 2, made = (goal - three * 3 - free) / 2 + three;
            out.add(map("number", p.get("number"), "name", p.get("name_zh"), "start", p.get("start"),
                    "duration", s(p.get("min")), "goal", s(goal), "backboard", s(reb), "assist", s(p.get("ast")),
                    "shot", made + "-" + made * 2, "threePointer", three + "-" + three * 3, "freeShot", free + "-" + (free + free / 4),
                    "miss", s(num(p, "ast") / 3), "foul", s(num(p, "min") / 12), "jiajian", s(margin * num(p, "min") / 48),
                    "snatch", s(p.get("stl")), "blockShots", s(p.get("blk")), "frontPlate", s(reb / 3), "backPlate", s(reb - reb / 3),
                    "player_id", p.get("id"), "team_id", team));
        }
        return out;
    }

    private Map<String, Object> detail(Map<String, Object> m) {
        long minute = minute(m);
        Map<String, Map<String, Object>> teams = teams();
        List<Object> incidents = new ArrayList<>(), text = new ArrayList<>(), stats = new ArrayList<>();
        if (minute > 0) text.add(map("time", "0'", "data", "Kick-off"));
        Map<Integer, long[]> counts = new LinkedHashMap<>();
        for (int type : new int[]{2, 3, 4, 21}) counts.put(type, new long[2]);
        for (Map<String, Object> e : store.events(m)) {
            if (num(e, "time") > minute) continue;
            incidents.add(e);
            long[] c = counts.get(Store.goal(e) ? 21 : (int) num(e, "type"));
            if (c != null) c[(int) num(e, "position") - 1]++;
            String team = s(teams.get(s(m.get(num(e, "position") == 1 ? "homeId" : "awayId"))).get("name_zh"));
            text.add(map("time", num(e, "time") + "'", "data", EVENTS[(int) num(e, "type")] + " - " + e.get("player_name") + " (" + team + ")"));
        }
        if (finished(m)) text.add(map("time", "90'", "data", "Full time " + score(m)));
        if (num(m, "type") == 1 && minute > 0) counts.forEach((type, c) -> stats.add(map("type", type, "home", c[0], "away", c[1])));
        return map("status", m.get("status"), "show_time", num(m, "status") == 1 || finished(m) ? "" : minute + "'",
                "matchScore", num(m, "status") == 1 ? "" : score(m), "stats", stats, "textLive", text, "incidents", incidents);
    }

    private static final String[] EVENTS = {"", "Goal", "Corner", "Yellow card", "Red card", "", "", "", "Penalty"};

    /**
     * A company's odds of one market (1 handicap, 2 win-draw-win or win-lose, 3 total, 4 corners):
     * the seeded opening odds, a little apart per company; the latest line moves with the score.
     */
    @SuppressWarnings("unchecked")
    private List<Double> odds(Map<String, Object> m, int index, int company, boolean latest) {
        Map<String, Object> byType = (Map<String, Object>) section("odds").get(s(m.get("type")));
        String[] markets = {"asia", "eu", "bs", "corner"};
        List<Number> base = (List<Number>) byType.getOrDefault(markets[Math.max(0, Math.min(3, index - 1))], byType.get("asia"));
        double step = company / 100.0;
        double home = base.get(0).doubleValue() + step, line = base.get(1).doubleValue(), away = base.get(2).doubleValue() - step;
        if (latest && num(m, "status") != 1) {
            long diff = num(m, "homeScore") - num(m, "awayScore");
            if (index == 1) line -= diff * (num(m, "type") == 1 ? 0.25 : 1);
            if (index == 2) {
                home = Math.max(1.01, home - diff * 0.3);
                away = away + diff * 0.3;
            }
        }
        return Arrays.asList(round(home), round(line), round(away));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String join(List<Double> v) {
        return v.get(0) + "," + v.get(1) + "," + v.get(2);
    }

    /** An odds history row: time, minute, the three values, two flags, the score then. */
    private static List<Object> row(long time, String minute, List<Double> v, String score) {
        List<Object> row = new ArrayList<>(Arrays.asList((double) time, minute, v.get(0), v.get(1), v.get(2), 0, 0));
        row.add(score);
        return row;
    }

    /**
     * Past meetings of the two teams and the home team's other finished matches, newest first, as
     * positional rows: 3 league, 5 time, 7/9 team numbers, 8/10 names, 11 score, 13 half-time
     * score, 15/16 handicap line and its result for the row's home side, 17/18 total line and
     * over or under.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> analysis(Map<String, Object> m) {
        Map<String, Map<String, Object>> teams = teams();
        String home = s(m.get("homeId")), away = s(m.get("awayId"));
        List<Map<String, Object>> past = new ArrayList<>();
        for (Map<String, Object> x : allMatches()) if (finished(x) && !s(x.get("id")).equals(s(m.get("id")))) past.add(x);
        past.sort(Comparator.comparingLong((Map<String, Object> x) -> -num(x, "matchTime")));
        Map<String, Object> lines = (Map<String, Object>) section("odds").get(s(m.get("type")));
        double line = ((List<Number>) lines.get("asia")).get(1).doubleValue(), total = ((List<Number>) lines.get("bs")).get(1).doubleValue();
        List<Object> vs = new ArrayList<>(), history = new ArrayList<>();
        for (Map<String, Object> x : past) {
            String h = s(x.get("homeId")), a = s(x.get("awayId"));
            long hs = num(x, "homeScore"), as = num(x, "awayScore");
            double cover = hs - as + line, over = hs + as - total;
            List<Object> row = new ArrayList<>();
            row.add(x.get("id"));
            row.add(x.get("type"));
            row.add(x.get("competitionId"));
            row.add(leagueName(s(x.get("competitionId"))));
            row.add(x.get("status"));
            row.add((double) num(x, "matchTime"));
            row.add(null);
            row.add((double) num(teams.get(h), "number"));
            row.add(teams.get(h).get("name_zh"));
            row.add((double) num(teams.get(a), "number"));
            row.add(teams.get(a).get("name_zh"));
            row.add(hs + "-" + as);
            row.add(null);
            row.add(x.containsKey("halfHome") ? x.get("halfHome") + "-" + x.get("halfAway") : "");
            row.add(null);
            row.add(String.valueOf(line));
            row.add(cover > 0 ? "赢" : cover < 0 ? "输" : "走");
            row.add(String.valueOf(total));
            row.add(over > 0 ? "大" : over < 0 ? "小" : "走");
            boolean meeting = (h.equals(home) && a.equals(away)) || (h.equals(away) && a.equals(home));
            if (meeting) vs.add(row);
            else if (h.equals(home) || a.equals(home)) history.add(row);
        }
        return map("homeId", s(num(teams.get(home), "number")), "vs", vs, "history", history);
    }

    private String leagueName(String id) {
        for (Map<String, Object> l : store.leagues) if (s(l.get("id")).equals(id)) return s(l.get("name"));
        return "";
    }

    /** Box-score lines of a league's finished matches. */
    private List<Map<String, Object>> leagueLines(String competitionId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : allMatches()) {
            if (!finished(m) || !competitionId.equals(m.get("competitionId"))) continue;
            for (Object l : lines(m, true)) out.add(castMap(l));
            for (Object l : lines(m, false)) out.add(castMap(l));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    /** Per-game averages of the statistic (points when no type), highest first. */
    private Map<String, Object> basketballStat(String competitionId, String type) {
        String field = STAT_FIELDS.getOrDefault(type == null ? "得分" : type, "goal");
        Map<String, long[]> byTeam = new LinkedHashMap<>(), byPlayer = new LinkedHashMap<>();
        Map<String, String> teamOf = new LinkedHashMap<>();
        for (Map<String, Object> l : leagueLines(s(competitionId))) {
            long v = num(l, field);
            String team = s(l.get("team_id")), player = s(l.get("player_id"));
            byPlayer.computeIfAbsent(player, k -> new long[2])[0] += v;
            byPlayer.get(player)[1]++;
            teamOf.put(player, team);
            byTeam.computeIfAbsent(team, k -> new long[2])[0] += v;
        }
        for (Map<String, Object> m : allMatches()) {
            if (!finished(m) || !s(competitionId).equals(m.get("competitionId"))) continue;
            for (String side : new String[]{"homeId", "awayId"}) if (byTeam.containsKey(s(m.get(side)))) byTeam.get(s(m.get(side)))[1]++;
        }
        List<Object> teams = new ArrayList<>(), players = new ArrayList<>();
        for (Map.Entry<String, long[]> e : sortByAverage(byTeam)) teams.add(map("team_id", e.getKey(), "value", average(e.getValue())));
        for (Map.Entry<String, long[]> e : sortByAverage(byPlayer)) {
            players.add(map("player_id", e.getKey(), "team_id", teamOf.get(e.getKey()), "value", average(e.getValue())));
        }
        return map("team_stats", teams, "player_stats", players);
    }

    private static List<Map.Entry<String, long[]>> sortByAverage(Map<String, long[]> totals) {
        List<Map.Entry<String, long[]>> out = new ArrayList<>(totals.entrySet());
        out.sort(Comparator.comparingDouble((Map.Entry<String, long[]> e) -> -(double) e.getValue()[0] / Math.max(1, e.getValue()[1])));
        return out;
    }

    private static String average(long[] total) {
        return String.format(Locale.ROOT, "%.1f", (double) total[0] / Math.max(1, total[1]));
    }

    /** The league table from its finished matches (a draw is neither): most wins first, then fewest losses. */
    private List<Object> ranking(String competitionId) {
        Map<String, long[]> record = new LinkedHashMap<>();
        for (Map<String, Object> m : allMatches()) {
            if (!finished(m) || !s(competitionId).equals(m.get("competitionId"))) continue;
            long diff = num(m, "homeScore") - num(m, "awayScore");
            long[] home = record.computeIfAbsent(s(m.get("homeId")), k -> new long[2]), away = record.computeIfAbsent(s(m.get("awayId")), k -> new long[2]);
            if (diff != 0) {
                (diff > 0 ? home : away)[0]++;
                (diff > 0 ? away : home)[1]++;
            }
        }
        List<Map.Entry<String, long[]>> rows = new ArrayList<>(record.entrySet());
        rows.sort(Comparator.comparingLong((Map.Entry<String, long[]> e) -> -e.getValue()[0]).thenComparingLong(e -> e.getValue()[1]));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, long[]> e : rows) out.add(map("teamId", e.getKey(), "win", e.getValue()[0], "lose", e.getValue()[1]));
        return out;
    }
}
