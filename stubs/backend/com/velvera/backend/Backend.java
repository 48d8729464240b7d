// Stands in for the app's backend (the real server cannot be had here): a small HTTP server on
// loopback, JDK only, state in memory seeded from seed.json beside this file. Every request must
// carry what APP's interceptor adds (Signer). Velvera API routes live under /app/ and answer
// {"code","msg","data","time"}; the IM API is one POST /im/api whose JSON body names a "method".
// Handlers come in modules (see modules()): a new area adds its own Module class and one entry there.
package com.velvera.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {

    /** A velvera API route: returns the "data" of the reply, or throws Fail. */
    public interface Route { Object handle(Request r) throws Exception; }

    /** An IM API method: returns the whole reply object. */
    public interface Method { Map<String, Object> handle(Request r) throws Exception; }

    /** A group of handlers; install registers them with route(...) and method(...). */
    public interface Module { void install(Backend backend); }

    /** The installed modules; the IM side adds its module here. */
    static Module[] modules() {
        ImMethods im = new ImMethods();
        return new Module[]{new AppRoutes(), new AccountMethods(), im, new MatchRoutes(), new SearchRoutes(),
                new HomeRoutes(), new RoomRoutes(im), new MineRoutes(im)};
    }

    /** A refused request with its code and message. */
    public static final class Fail extends Exception {
        public final int code;
        public Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** A reply written as it is (files, pages) instead of the JSON envelope. */
    public static final class Raw {
        final String type;
        final byte[] body;
        public Raw(String type, byte[] body) { this.type = type; this.body = body; }
    }

    public final Store store;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Method> methods = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    private Backend(int port) throws IOException {
        store = Store.seeded();
        for (Module m : modules()) m.install(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts on a free loopback port (for tests). */
    public static Backend start() throws IOException { return new Backend(0); }

    public static Backend start(int port) throws IOException { return new Backend(port); }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on " + b.url() + " (app: -Dvelvera.host=" + b.url() + ")");
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Registers a velvera API route by its path, e.g. "/app/config". */
    public void route(String path, Route r) { routes.put(path, r); }

    /** Registers an IM API method by name, e.g. "IMUser.passwdLogin". */
    public void method(String name, Method m) { methods.put(name, m); }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            Request r = new Request(ex, read(ex.getRequestBody()));
            // Glide, web views and the browser fetch pictures, files and pages unsigned.
            boolean open = "GET".equals(r.verb) && !r.path.startsWith("/app/") && !r.path.equals("/im/api");
            String refused = open ? null : Signer.check(ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(),
                    r.query, ex.getRequestHeaders().getFirst("Host"), r.header("x-amz-date"),
                    r.header("Authorization"), System.currentTimeMillis());
            if (refused != null) {
                status = 401;
                reply = envelope(401, refused, null);
            } else if ("/im/api".equals(r.path)) {
                reply = callMethod(r);
            } else {
                Route route = routes.get(r.path);
                if (route == null) route = routes.get(r.path.substring(0, r.path.lastIndexOf('/') + 1) + "*");
                if (route == null) {
                    status = 404;
                    reply = envelope(404, "no route " + r.path, null);
                } else {
                    Object data;
                    synchronized (store) { data = route.handle(r); }
                    reply = data instanceof Raw ? data : envelope(0, "success", data);
                }
            }
        } catch (Fail f) {
            reply = envelope(f.code, f.getMessage(), null);
        } catch (Exception e) {
            status = 400;
            reply = envelope(400, String.valueOf(e), null);
        }
        byte[] body;
        String type;
        if (reply instanceof Raw) {
            body = ((Raw) reply).body;
            type = ((Raw) reply).type;
        } else {
            // Pictures and pages go out as whole URLs on this server: the app uses many as they come.
            body = Json.write(reply).replaceAll("\"(img|h5)/", "\"" + url() + "$1/").getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private Map<String, Object> callMethod(Request r) throws Exception {
        String name = r.str("method");
        Method m = methods.get(name);
        if (m == null) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("ret", 404);
            reply.put("msg", "unknown method " + name);
            return reply;
        }
        synchronized (store) { return m.handle(r); }
    }

    private Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        m.put("time", System.currentTimeMillis());
        return m;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
