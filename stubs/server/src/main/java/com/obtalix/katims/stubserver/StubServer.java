// Stand-in for the app's API server (not ours, not reachable here): a small working replacement
// on the JDK's HTTP server. It keeps what it is sent in memory and computes its answers from it.
package com.obtalix.katims.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Answers POST /v1/{name} for each ApiService method name that a route is registered under.
 * Every answer is a JSON object with the CommonHttpBean fields (apistatus, apimsg, error) and
 * the fields of the bean the app reads. A request whose token the server did not issue is
 * refused with apistatus 501, except on the routes that come before signing in.
 */
public class StubServer {
    /** One request: its form or multipart fields, files, and the user its token belongs to. */
    public static class Call {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public Store.User user;

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int getInt(String name, int dflt) {
            try { return Integer.parseInt(get(name).trim()); } catch (NumberFormatException e) { return dflt; }
        }

        public double getDouble(String name) {
            try { return Double.parseDouble(get(name).trim()); } catch (NumberFormatException e) { return 0; }
        }
    }

    /** A route computes the answer's fields, or throws Refusal for a failed answer. */
    public interface Route {
        Map<String, Object> handle(Call call);
    }

    /** A failed answer: apistatus 200 with the error text, as the server reports a refused operation. */
    public static class Refusal extends RuntimeException {
        final int status;
        public Refusal(String message) { this(200, message); }
        public Refusal(int status, String message) { super(message); this.status = status; }
    }

    public final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer server;
    /** The headers of the last request, as a test reads them. */
    public volatile Map<String, String> lastHeaders = new HashMap<>();

    public StubServer() {
        Accounts.register(this);
        Main.register(this);
        Cards.register(this);
        Plans.register(this);
        Payments.register(this);
        Earnings.register(this);
        Friends.register(this);
        Security.register(this);
        Services.register(this);
        Audit.register(this);
    }

    /** Registers a route that needs a signed-in user. */
    public void route(String name, Route route) { routes.put(name, route); }

    /** Registers a route that is open before signing in. */
    public void openRoute(String name, Route route) { routes.put(name, route); open.add(name); }

    public static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("apistatus", 200);
        m.put("apimsg", "成功");
        m.put("error", "");
        return m;
    }

    /** Starts on the given port of the loopback address; 0 picks a free one. */
    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public int port() { return server.getAddress().getPort(); }

    /** The base URL to give the app's setting katims.api.url. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/v1/"; }

    public void stop() { server.stop(0); }

    /** Turns the content's relative image paths ("img/...") into this server's URLs. */
    String images(String json) {
        return json.replace("\"img/", "\"http://127.0.0.1:" + port() + "/img/");
    }

    /** This server's URL for a relative path ("img/...", "upload/..."). */
    String url(String path) {
        return "http://127.0.0.1:" + port() + "/" + path;
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] upload;
        synchronized (store) { upload = store.uploads.get(ex.getRequestURI().getPath().substring(1)); }
        if (upload != null) {
            ex.sendResponseHeaders(200, upload.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(upload); }
            return;
        }
        if (ex.getRequestURI().getPath().startsWith("/img/")) {
            byte[] png = Images.placeholder(ex.getRequestURI().getPath());
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(png); }
            return;
        }
        Map<String, Object> answer;
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Route route = routes.get(name);
            Call call = parse(ex);
            lastHeaders = call.headers;
            if (route == null) {
                answer = failed(404, "no such path: " + path);
            } else {
                String token = ex.getRequestHeaders().getFirst("token");
                call.user = token == null ? null : store.userOfToken(token);
                if (call.user == null && !open.contains(name)) {
                    answer = failed(501, "登录已失效，请重新登录");
                } else {
                    synchronized (store) { answer = route.handle(call); }
                }
            }
        } catch (Refusal r) {
            answer = failed(r.status, r.getMessage());
        } catch (RuntimeException e) {
            answer = failed(500, String.valueOf(e));
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private static Map<String, Object> failed(int status, String message) {
        Map<String, Object> m = ok();
        m.put("apistatus", status);
        m.put("apimsg", message);
        m.put("error", message);
        return m;
    }

    private static Call parse(HttpExchange ex) throws IOException {
        Call call = new Call();
        ex.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query, call.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), call);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), call.params);
        }
        return call;
    }

    private static void form(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body: text parts become params, parts with a filename become files. */
    private static void multipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attribute(head, "name");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (attribute(head, "filename") != null) call.files.put(name, bytes);
            else call.params.put(name, unquote(new String(bytes, StandardCharsets.UTF_8)));
        }
    }

    /** A text part that went through the app's Gson converter arrives as a JSON string. */
    private static String unquote(String v) {
        return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 2;
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Starts the server on its own: java ... StubServer [port] (default 8080). */
    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + s.baseUrl() + " (set -Dkatims.api.url=" + s.baseUrl() + ")");
    }
}
