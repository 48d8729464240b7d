// Part of the backend stand-in (the app's server cannot be had here): checks what the app's
// request interceptor adds (APP.initOkGo): the AES-encoded common query parameters and the
// AWS-SigV4-style Authorization header made by com.solrenor.lib.utils.AWSSigner.
package com.velvera.backend;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Signer {
    /** Shared with com.velvera.net.retrofit.AESUtil. */
    static final String AES_KEY = "Vv3lvera#Live!16";
    /** Shared with com.solrenor.lib.utils.AWSSigner. */
    static final String SECRET = "velvera-live-sign";
    static final String[] COMMON = {"client_channel", "api_version", "client", "version", "lang"};
    static final long MAX_SKEW_MS = 15 * 60 * 1000L;

    private Signer() {}

    static String decode(String base64) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns null when the request passes, else why it is refused. */
    static String check(String rawPath, String rawQuery, Map<String, String> query, String host,
                        String amzDate, String authorization, long now) {
        for (String k : COMMON) {
            if (query.get(k) == null || decode(query.get(k)) == null) return "missing or undecodable " + k;
        }
        if (!"android".equals(decode(query.get("client")))) return "unknown client";
        if (!"1".equals(decode(query.get("api_version")))) return "unsupported api_version";
        if (authorization == null || amzDate == null) return "unsigned";
        String prefix = "AWS4-HMAC-SHA256 Credential=";
        if (!authorization.startsWith(prefix)) return "bad authorization";
        String[] parts = authorization.substring(prefix.length()).split(", ");
        if (parts.length != 3 || !parts[2].startsWith("Signature=")) return "bad authorization";
        String scope = parts[0];
        String[] s = scope.split("/");
        if (s.length != 4) return "bad scope";
        if (!s[0].equals(amzDate.length() >= 8 ? amzDate.substring(0, 8) : "")) return "date mismatch";
        if (!s[1].equals(decode(query.get("client_channel")))) return "channel mismatch";
        if (!s[2].equals(decode(query.get("version")))) return "version mismatch";
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (Math.abs(f.parse(amzDate).getTime() - now) > MAX_SKEW_MS) return "request expired";
        } catch (Exception e) {
            return "bad x-amz-date";
        }
        int colon = host == null ? -1 : host.indexOf(':');
        String h = colon >= 0 ? host.substring(0, colon) : host;
        String expected = sign(s[2], s[1], rawPath, rawQuery, h, amzDate, s[0]);
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                authorization.getBytes(StandardCharsets.UTF_8))) return "signature mismatch";
        return null;
    }

    /** The same computation as AWSSigner.getSign. */
    static String sign(String version, String channel, String rawPath, String rawQuery, String host,
                       String time, String date) {
        String canonical = rawPath + "\n" + canonicalQuery(rawQuery) + "\nhost:" + host
                + "\nx-amz-date:" + time + "\n\nhost;x-amz-date";
        String scope = date + "/" + channel + "/" + version + "/aws4_request";
        String toSign = "AWS4-HMAC-SHA256\n" + time + "\n" + scope + "\n" + hex(sha256(canonical));
        byte[] key = hmac(("AWS4" + SECRET).getBytes(StandardCharsets.UTF_8), date);
        key = hmac(key, channel);
        key = hmac(key, version);
        key = hmac(key, "aws4_request");
        return "AWS4-HMAC-SHA256 Credential=" + scope + ", SignedHeaders=host;x-amz-date, Signature="
                + hex(hmac(key, toSign));
    }

    static String canonicalQuery(String rawQuery) {
        List<String[]> pairs = new ArrayList<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String p : rawQuery.split("&")) {
                int eq = p.indexOf('=');
                pairs.add(new String[]{unescape(eq < 0 ? p : p.substring(0, eq)), eq < 0 ? "" : unescape(p.substring(eq + 1))});
            }
        }
        pairs.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        StringBuilder b = new StringBuilder();
        for (String[] p : pairs) {
            if (b.length() > 0) b.append('&');
            b.append(escape(p[0])).append('=').append(escape(p[1]));
        }
        return b.toString();
    }

    static String unescape(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%20"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String escape(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }
}
