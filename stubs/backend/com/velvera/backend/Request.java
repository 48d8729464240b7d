// Part of the backend stand-in (the app's server cannot be had here): one request with its
// decoded query, form fields or JSON body.
package com.velvera.backend;

import com.sun.net.httpserver.HttpExchange;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    public final String verb;
    public final String path;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    /** The JSON body (the IM envelope), empty when the body is not JSON. */
    public final Map<String, Object> json;
    public final String body;
    private final HttpExchange ex;

    @SuppressWarnings("unchecked")
    Request(HttpExchange ex, String body) {
        this.ex = ex;
        this.body = body;
        verb = ex.getRequestMethod();
        URI u = ex.getRequestURI();
        // A doubled slash after the host ("host/" + "/agreement/...") reads as an authority.
        path = u.getScheme() == null && u.getRawAuthority() != null ? "/" + u.getRawAuthority() + u.getRawPath() : u.getRawPath();
        split(ex.getRequestURI().getRawQuery(), query);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Object> j = new LinkedHashMap<>();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            split(body, form);
        } else if (body.trim().startsWith("{")) {
            j = (Map<String, Object>) Json.parse(body);
        }
        json = j;
    }

    private static void split(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String p : raw.split("&")) {
            int eq = p.indexOf('=');
            String k = Signer.unescape(eq < 0 ? p : p.substring(0, eq));
            if (!into.containsKey(k)) into.put(k, eq < 0 ? "" : Signer.unescape(p.substring(eq + 1)));
        }
    }

    public String header(String name) { return ex.getRequestHeaders().getFirst(name); }

    /** A field of the query, the form or the JSON body's top level; null when absent. */
    public String str(String name) {
        if (form.containsKey(name)) return form.get(name);
        if (query.containsKey(name)) return query.get(name);
        Object v = json.get(name);
        return v == null ? null : v instanceof Double && (Double) v % 1 == 0 ? String.valueOf(((Double) v).longValue()) : v.toString();
    }

    public int integer(String name, int def) {
        String v = str(name);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The IM envelope's "param" object. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> param() {
        Object p = json.get("param");
        return p instanceof Map ? (Map<String, Object>) p : new LinkedHashMap<>();
    }

    /** A field of the IM "param" object as text; null when absent. */
    public String param(String name) {
        Object v = param().get(name);
        return v == null ? null : v.toString();
    }
}
