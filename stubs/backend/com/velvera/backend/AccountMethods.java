// Part of the backend stand-in (the app's server cannot be had here): the IM API's account and
// tool methods (com.solrenor.lib.http.api.Model): login by SMS code, password, session key or as
// guest, registration, SMS codes, passwords, invite data, error logs, complaints, avatars and the
// version check. Methods that need a login take the envelope's "uid" with the "deviceid" it
// logged in on.
package com.velvera.backend;


import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;

import static com.velvera.backend.Store.map;

final class AccountMethods implements Backend.Module {
    /** Code types of IMTools.getValid. */
    static final int CODE_REGISTER = 0, CODE_LOGIN = 1, CODE_FORGET_LOGIN = 2, CODE_FORGET_PAY = 3;

    private Store store;

    @Override
    public void install(Backend b) {
        store = b.store;
        b.method("IMTools.getValid", this::getValid);
        b.method("IMUser.verifyLogin", r -> {
            Store.User u = store.byPhone(r.param("zone"), r.param("uno"));
            if (u == null) return ret(102, "phone not registered");
            if (!store.useCode(u.zone, u.phone, r.param("verifycode"))) return ret(1, "wrong verification code");
            return login(u, r);
        });
        b.method("IMUser.passwdLogin", r -> {
            String uno = r.param("uno");
            Store.User u = store.byPhone(null, uno);
            if (u == null) for (Store.User x : store.users.values()) if (!x.fname.isEmpty() && x.fname.equals(uno)) u = x;
            if (u == null || u.password.isEmpty() || !u.password.equalsIgnoreCase(r.param("loginpasswd"))) {
                return ret(1, "wrong account or password");
            }
            return login(u, r);
        });
        b.method("IMUser.fastLogin", r -> {
            Store.User u = store.byToken(r.param("fastkey"));
            return u == null ? ret(1, "login expired") : login(u, r);
        });
        b.method("IMUser.guestLogin", r -> {
            String device = r.str("deviceid");
            Long uid = store.guests.get(device);
            Store.User u = uid == null ? null : store.users.get(uid);
            if (u == null) {
                u = store.newUser("", "", "guest" + (store.users.size() + 1));
                store.guests.put(device, u.uid);
            }
            return login(u, r);
        });
        b.method("IMUser.registerUser", r -> {
            String zone = r.param("zone"), phone = r.param("uno");
            if (!validPhone(zone, phone)) return ret(100, "invalid phone number");
            if (store.byPhone(zone, phone) != null) return ret(101, "phone already registered");
            if (!store.useCode(zone, phone, r.param("verifycode"))) return ret(1, "wrong verification code");
            Store.User u = store.newUser(zone, phone, r.param("nickname"));
            if (r.param("loginpasswd") != null) u.password = r.param("loginpasswd");
            return login(u, r);
        });
        b.method("IMUser.setFname", r -> {
            Store.User u = me(r);
            String fname = r.param("fname");
            if (u == null) return ret(401, "not logged in");
            if (fname == null || fname.isEmpty()) return ret(1, "empty account");
            for (Store.User x : store.users.values()) if (x != u && fname.equals(x.fname)) return ret(2, "account taken");
            u.fname = fname;
            return ret(0, "success");
        });
        b.method("IMTools.setLoginPassWD", r -> setPassword(r, false));
        b.method("IMTools.modifyLoginPassWD", r -> modifyPassword(r, false));
        b.method("IMTools.getLoginPasswdState", r -> state(r, false));
        b.method("IMTools.forgetLoginPassWD", r -> {
            Store.User u = store.byPhone(r.param("zone"), r.param("uno"));
            if (u == null) return ret(102, "phone not registered");
            if (!store.useCode(u.zone, u.phone, r.param("verifycode"))) return ret(1, "wrong verification code");
            u.password = r.param("loginpasswd");
            return ret(0, "success");
        });
        b.method("IMTools.setPayPassWD", r -> setPassword(r, true));
        b.method("IMTools.modifyPayPassWD", r -> modifyPassword(r, true));
        b.method("IMTools.getPayPasswdState", r -> state(r, true));
        b.method("IMTools.forgetPayPassWD", r -> {
            Store.User u = me(r);
            if (u == null) return ret(401, "not logged in");
            if (!store.useCode(u.zone, u.phone, r.param("verifycode"))) return ret(1, "wrong verification code");
            u.payPassword = r.param("paypasswd");
            return ret(0, "success");
        });
        b.method("IMTools.getInviteData", r -> {
            Store.User u = me(r);
            if (u == null) return ret(401, "not logged in");
            String content = "invite:" + u.fid;
            Map<String, Object> reply = ret(0, "success");
            reply.put("data", map("qrcodecontent", content, "inviteqrcodeurl", "h5/invitef?code=" + u.fid));
            return reply;
        });
        b.method("IMTools.getQRCodeContent", r -> {
            String content = r.param("content");
            Map<String, Object> reply;
            if (content != null && content.startsWith("invite:")) {
                for (Store.User x : store.users.values()) {
                    if (content.equals("invite:" + x.fid)) {
                        reply = ret(0, "success");
                        reply.put("data", x.imUser());
                        return reply;
                    }
                }
            }
            return ret(1, "unknown code");
        });
        b.method("IMTools.saveClienterrorlog", r -> {
            String data = r.param("data");
            if (data == null) return ret(1, "empty log");
            String text = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
            store.errorLogs.add(map("deviceid", r.str("deviceid"), "version", r.str("version"),
                    "brand", r.str("brand"), "os", r.str("os"), "log", text, "time", System.currentTimeMillis()));
            Map<String, Object> reply = ret(0, "success");
            reply.put("data", store.errorLogs.size());
            return reply;
        });
        b.method("IMTools.complaint", r -> {
            store.complaints.add(map("uid", r.str("uid"), "param", r.param()));
            Map<String, Object> reply = ret(0, "success");
            reply.put("data", true);
            return reply;
        });
        b.method("IMTools.getHeadList", r -> {
            Map<String, Object> reply = ret(0, "success");
            reply.put("data", new ArrayList<>(store.heads));
            return reply;
        });
        b.method("IMTools.getAgoraToken", r -> {
            Store.User u = me(r);
            if (u == null) return ret(401, "not logged in");
            String channel = r.param("channelname");
            Map<String, Object> reply = ret(0, "success");
            reply.put("token", Signer.hex(Signer.hmac(Signer.SECRET.getBytes(StandardCharsets.UTF_8), channel + "/" + u.uid)));
            return reply;
        });
        b.method("IMTools.checkVersion", r -> {
            String mine = r.param("version") != null ? r.param("version") : r.str("version");
            String latest = (String) store.version.get("version");
            boolean update = compare(latest, mine) > 0;
            boolean force = update && compare((String) store.version.get("minVersion"), mine) > 0;
            Map<String, Object> reply = ret(0, "success");
            reply.put("version", latest);
            reply.put("isupdate", update ? 1 : 0);
            reply.put("isforce", force ? 1 : 0);
            reply.put("title", store.version.get("title"));
            reply.put("content", store.version.get("content"));
            reply.put("url", "files/" + store.version.get("file"));
            return reply;
        });
    }

    private Map<String, Object> getValid(Request r) {
        String zone = r.param("zone"), phone = r.param("uno");
        int type = r.param("type") == null ? CODE_LOGIN : Integer.parseInt(r.param("type"));
        if (type == CODE_FORGET_PAY) {
            Store.User u = me(r);
            if (u == null) return ret(401, "not logged in");
            zone = u.zone;
            phone = u.phone;
        }
        if (!validPhone(zone, phone)) return ret(100, "invalid phone number");
        boolean registered = store.byPhone(zone, phone) != null;
        if (type == CODE_REGISTER && registered) return ret(101, "phone already registered");
        if (type != CODE_REGISTER && !registered) return ret(102, "phone not registered");
        store.issueCode(zone, phone);
        return ret(0, "success");
    }

    private Map<String, Object> setPassword(Request r, boolean pay) {
        Store.User u = me(r);
        if (u == null) return ret(401, "not logged in");
        String now = pay ? u.payPassword : u.password;
        String v = r.param(pay ? "paypasswd" : "loginpasswd");
        if (!now.isEmpty()) return ret(1, "already set");
        if (v == null || v.isEmpty()) return ret(2, "empty password");
        if (pay) u.payPassword = v; else u.password = v;
        return ret(0, "success");
    }

    private Map<String, Object> modifyPassword(Request r, boolean pay) {
        Store.User u = me(r);
        if (u == null) return ret(401, "not logged in");
        String now = pay ? u.payPassword : u.password;
        String v = r.param(pay ? "paypasswd" : "loginpasswd");
        if (now.isEmpty() || !now.equalsIgnoreCase(r.param("oldpasswd"))) return ret(1, "wrong password");
        if (v == null || v.isEmpty()) return ret(2, "empty password");
        if (pay) u.payPassword = v; else u.password = v;
        return ret(0, "success");
    }

    private Map<String, Object> state(Request r, boolean pay) {
        Store.User u = me(r);
        if (u == null) return ret(401, "not logged in");
        Map<String, Object> reply = ret(0, "success");
        reply.put("isset", (pay ? u.payPassword : u.password).isEmpty() ? 0 : 1);
        return reply;
    }

    /** The logged-in user of the envelope: its uid must be the one logged in on its device. */
    private Store.User me(Request r) {
        Long uid = store.devices.get(r.str("deviceid"));
        return uid != null && String.valueOf(uid).equals(r.str("uid")) ? store.users.get(uid) : null;
    }

    private Map<String, Object> login(Store.User u, Request r) {
        Map<String, Object> reply = ret(0, "success");
        reply.put("user", u.imUser());
        reply.put("fastkey", store.newSession(u, r.str("deviceid")));
        reply.put("checking", 0);
        reply.put("downurlcode", "");
        reply.put("server", new ArrayList<>());
        return reply;
    }

    static boolean validPhone(String zone, String phone) {
        return zone != null && zone.matches("\\d{1,4}") && phone != null && phone.matches("\\d{5,15}");
    }

    static Map<String, Object> ret(int ret, String msg) { return map("ret", ret, "msg", msg); }

    /** Compares dotted versions ("1.10.0" > "1.9.2"); a missing version is the lowest. */
    static int compare(String a, String b) {
        if (a == null || a.isEmpty()) return b == null || b.isEmpty() ? 0 : -1;
        if (b == null || b.isEmpty()) return 1;
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }
}
