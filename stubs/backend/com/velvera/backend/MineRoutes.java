// Part of the backend stand-in (the app's server cannot be had here): the mine tab's calls under
// /app/ (password reset by SMS code, real-name check, profile name, account cancellation,
// feedback, shipping address of exchanges, the ball-coin wallet with its bill, host applications)
// and the IM profile methods FIM.setNickname and FIM.setSign.
package com.velvera.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.velvera.backend.AccountMethods.ret;
import static com.velvera.backend.Store.map;

final class MineRoutes implements Backend.Module {
    private final ImMethods im;
    private Store store;
    /** Ball-coin records by uid, newest first. */
    final Map<Long, List<Map<String, Object>>> bills = new HashMap<>();
    /** Host applications by uid: 1 under review. */
    final Map<Long, Integer> anchorApplications = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();

    MineRoutes(ImMethods im) { this.im = im; }

    @Override
    public void install(Backend b) {
        store = b.store;
        b.route("/app/user/password", r -> {
            String zone = r.str("zone") == null ? "86" : r.str("zone");
            Store.User u = store.byPhone(zone, r.str("phone"));
            if (u == null) throw new Backend.Fail(102, "phone not registered");
            if (!store.useCode(u.zone, u.phone, r.str("code"))) throw new Backend.Fail(1, "wrong verification code");
            if (empty(r.str("password"))) throw new Backend.Fail(2, "empty password");
            u.password = r.str("password");
            return map("id", u.uid, "token", store.newSession(u, null));
        });
        b.route("/app/user/realname", r -> {
            Store.User u = need(r);
            String idNo = r.str("idNo") == null ? "" : r.str("idNo");
            if (idNo.length() != 15 && idNo.length() != 18) throw new Backend.Fail(2, "invalid id number");
            if (empty(r.str("name"))) throw new Backend.Fail(3, "empty name");
            if (!store.useCode(u.zone, u.phone, r.str("code"))) throw new Backend.Fail(1, "wrong verification code");
            u.realStatus = 1;
            return true;
        });
        b.route("/app/user/profile", r -> {
            Store.User u = need(r);
            if (empty(r.str("username"))) throw new Backend.Fail(1, "empty name");
            u.nickname = r.str("username");
            return u.userInfo();
        });
        b.route("/app/user/cancel", r -> {
            Store.User u = need(r);
            store.users.remove(u.uid);
            store.tokens.values().removeIf(id -> id == u.uid);
            store.devices.values().removeIf(id -> id == u.uid);
            return true;
        });
        b.route("/app/feedback", r -> {
            if (empty(r.str("content"))) throw new Backend.Fail(1, "empty feedback");
            Store.User u = user(r);
            feedback.add(map("uid", u == null ? null : u.uid, "content", r.str("content"), "time", now()));
            return feedback.size();
        });
        b.route("/app/exchange/address", r -> {
            Store.User u = need(r);
            if (empty(r.str("address"))) throw new Backend.Fail(1, "empty address");
            int n = 0;
            for (Map<String, Object> e : u.exchanges) {
                if (empty((String) e.get("address"))) {
                    e.put("address", r.str("address"));
                    n++;
                }
            }
            return n;
        });
        b.route("/app/wallet/bill", r -> bill(need(r)));
        b.route("/app/wallet/recharge", r -> {
            Store.User u = need(r);
            int amount = r.integer("amount", 0);
            if (amount <= 0) throw new Backend.Fail(1, "invalid amount");
            return record(u, "recharge", amount);
        });
        b.route("/app/wallet/withdraw", r -> {
            Store.User u = need(r);
            int amount = r.integer("amount", 0);
            if (amount <= 0) throw new Backend.Fail(1, "invalid amount");
            if (amount > u.balance) throw new Backend.Fail(2, "not enough ball coins");
            return record(u, "withdraw", -amount);
        });
        b.route("/app/anchor/apply/status", r -> anchorApplications.getOrDefault(need(r).uid, 0));
        b.route("/app/anchor/apply", r -> {
            Store.User u = need(r);
            if (u.realStatus != 1) throw new Backend.Fail(1, "real-name verification first");
            anchorApplications.put(u.uid, 1);
            return 1;
        });
        b.method("FIM.setNickname", r -> {
            Store.User u = me(r);
            if (u == null) return ret(401, "not logged in");
            if (empty(r.param("nickname"))) return ret(1, "empty nickname");
            u.nickname = r.param("nickname");
            return ret(0, "success");
        });
        b.method("FIM.setSign", r -> {
            Store.User u = me(r);
            if (u == null) return ret(401, "not logged in");
            im.im(u.uid).sign = r.param("sign") == null ? "" : r.param("sign");
            return ret(0, "success");
        });
    }

    private List<Map<String, Object>> bill(Store.User u) {
        return bills.computeIfAbsent(u.uid, k -> new ArrayList<>());
    }

    private long record(Store.User u, String title, int amount) {
        u.balance += amount;
        bill(u).add(0, map("title", title, "points", amount, "total", u.balance, "time", now()));
        return u.balance;
    }

    private Store.User user(Request r) {
        return store.byToken(r.str("token") != null ? r.str("token") : r.header("token"));
    }

    private Store.User need(Request r) throws Backend.Fail {
        Store.User u = user(r);
        if (u == null) throw new Backend.Fail(401, "login required");
        return u;
    }

    private Store.User me(Request r) {
        Long uid = store.devices.get(r.str("deviceid"));
        return uid != null && String.valueOf(uid).equals(r.str("uid")) ? store.users.get(uid) : null;
    }

    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    private static long now() { return System.currentTimeMillis() / 1000; }
}
