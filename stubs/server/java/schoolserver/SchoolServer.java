// Part of the replacement school server stand-in: HTTP front end on com.sun.net.httpserver (routing, params, token cookie, files, pages).
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static schoolserver.School.i;
import static schoolserver.School.o;
import static schoolserver.School.s;

public class SchoolServer {
    interface Route {
        Object handle(Req r) throws Exception;
    }

    /** Ends a request with {"Status": status, "Message": message}. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A non-JSON answer (files, pictures, PDF, HTML). */
    static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static class Req {
        final SchoolServer srv;
        final School school;
        final HttpExchange ex;
        final String ctx;
        final Map<String, String> p;
        final JsonObject session;

        Req(SchoolServer srv, HttpExchange ex, String ctx, Map<String, String> p, JsonObject session) {
            this.srv = srv;
            this.school = srv.school;
            this.ex = ex;
            this.ctx = ctx;
            this.p = p;
            this.session = session;
        }

        /** First non-empty of the given params. */
        String s(String... keys) {
            for (String k : keys) if (p.get(k) != null && !p.get(k).isEmpty()) return p.get(k);
            return "";
        }

        int i(String... keys) {
            try {
                return Integer.parseInt(s(keys).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String lang() {
            return "ar".equals(s("lang")) ? "ar" : "en";
        }

        JsonObject user() {
            if (session == null) throw new Fail(-1, "Invalid or expired token");
            return school.user(School.i(session, "User_ID"));
        }

        int uid() {
            return School.i(user(), "User_ID");
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final School school;
    final Hub hub;
    final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "school-server");
        t.setDaemon(true);
        return t;
    });

    private SchoolServer(School school, int port) throws IOException {
        this.school = school;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        school.baseUrl = baseUrl();
        hub = new Hub(school);
        SchoolWebsiteRoutes.register(this);
        ImRoutes.register(this);
        ErpRoutes.register(this);
        EschoolRoutes.register(this);
    }

    public static SchoolServer start(int port) {
        try {
            SchoolServer s = new SchoolServer(School.load(System.getProperty("schoolserver.data", "stubs/server/school-data.json")), port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        hub.closeAll();
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 55442);
        System.out.println("School server listening on " + s.baseUrl());
    }

    // ---- inspection and control for tests ----
    public List<JsonObject> supportEmails() {
        synchronized (school) {
            return new ArrayList<>(School.where(school.emails, e -> "support".equals(s(e, "Kind"))));
        }
    }

    /** Every e-mail the server "sent": support, password reset and teacher e-mails (field Kind). */
    public List<JsonObject> emails() {
        synchronized (school) {
            return new ArrayList<>(school.emails);
        }
    }

    public List<JsonObject> formSubmissions() {
        synchronized (school) {
            return new ArrayList<>(school.formSubmissions);
        }
    }

    /** Latest version the server reports for a software, e.g. "1.0.23" (ahead of the app) or maintenance on. */
    public void setSoftwareVersion(int softwareId, String version, boolean underMaintenance) {
        synchronized (school) {
            JsonObject sw = School.find(school.softwares, "PK_Software_ID", softwareId);
            sw.addProperty("Version", version);
            sw.addProperty("Is_Under_Maintenance", underMaintenance);
        }
    }

    /** Signs a user in without HTTP and returns the token (for seeding the app's stored "token"). */
    public String issueToken(String userName, int softwareId) {
        synchronized (school) {
            return s(school.newSession(school.userByName(userName), softwareId, "127.0.0.1", ""), "Token");
        }
    }

    /** Pushes a hub event to every open connection of a user. */
    public void hubPush(int userId, String event, Object... args) {
        hub.push(userId, event, args);
    }

    public int hubConnections(int userId) {
        return hub.connections(userId);
    }

    // ---- HTTP ----
    void on(String keys, Route r) {
        for (String k : keys.split(" ")) routes.put(k, r);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/signalr/")) {
                hub.handle(ex, path.substring(9), params(ex));
                return;
            }
            Map<String, String> p = params(ex);
            String[] seg = path.substring(1).split("/", 3);
            Object result;
            if (seg.length == 3 && seg[1].endsWith(".asmx")) {
                String svc = seg[1].equals("SchoolWebsiteWebService.asmx") ? "sw" : seg[1].equals("ErpWebService.asmx") ? "erp" : "esc";
                Route route = routes.get(svc + "/" + seg[2]);
                if (route == null) {
                    send(ex, 404, "application/json", GSON.toJson(o("Status", -1, "error", "Unknown route " + path)).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                synchronized (school) {
                    JsonObject session = school.session(token(ex, p));
                    if (session != null) school.user(i(session, "User_ID")).addProperty("Last_Seen_Date", School.now());
                    try {
                        result = route.handle(new Req(this, ex, seg[0], p, session));
                    } catch (Fail f) {
                        result = o("Status", f.status, "Message", f.getMessage());
                    }
                }
            } else {
                synchronized (school) {
                    result = page(ex, path, p);
                }
            }
            if (result == null) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else if (result instanceof Raw) {
                send(ex, 200, ((Raw) result).type, ((Raw) result).body);
            } else {
                JsonObject json = (JsonObject) result;
                if (!json.has("Status")) json.addProperty("Status", 1);
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The session token: the "token" cookie the app sends, else a token param. */
    static String token(HttpExchange ex, Map<String, String> p) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : header.split(";"))
                if (c.trim().startsWith("token=")) return c.trim().substring(6);
        return p.getOrDefault("token", "");
    }

    /** Files, the policy pages and the web forms of the menu's web entries. */
    private Object page(HttpExchange ex, String path, Map<String, String> p) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/DynamicImages/") || path.startsWith("/DynamicFiles/") || path.startsWith("/Images/")) {
            byte[] stored = school.files.get(path.substring(1));
            if (stored != null) return new Raw(contentType(name), stored);
            return path.startsWith("/DynamicFiles/") ? null : new Raw("image/png", png(name));
        }
        String lang = "ar".equals(p.get("lang")) || "ar".equals(p.get("currentLanguage")) ? "ar" : "en";
        if (path.startsWith("/pages/")) {
            JsonObject pg = school.data.getAsJsonObject("pages").getAsJsonObject(name);
            JsonObject sw = School.find(school.softwares, "PK_Software_ID", Integer.parseInt(p.getOrDefault("softwareId", "7")));
            if (pg == null) return null;
            return html(School.L(pg, "Title", lang), "<h2>" + esc(School.L(sw, "Software_Name", lang)) + "</h2><p>" + esc(School.L(pg, "Body", lang)) + "</p>", lang);
        }
        if (path.startsWith("/WebForms/")) {
            JsonObject form = null;
            for (JsonObject f : school.menu) if (s(f, "Form_URL").equals(path)) form = f;
            if (form == null) return null;
            JsonObject session = school.session(p.getOrDefault("token", ""));
            String title = School.L(form, "Form_Name", lang);
            if (session == null) return html(title, "<p>" + ("ar".equals(lang) ? "انتهت الجلسة، سجل الدخول مجددا." : "Your session has expired. Please sign in again.") + "</p>", lang);
            JsonObject u = school.user(i(session, "User_ID"));
            if ("POST".equals(ex.getRequestMethod())) {
                JsonObject sub = o("Id", school.formSubmissions.size() + 1, "Form_ID", i(form, "PK_Form_ID"), "User_ID", i(u, "User_ID"),
                        "Details", p.getOrDefault("details", ""), "Date", School.now());
                school.formSubmissions.add(sub);
                return html(title, "<p>" + ("ar".equals(lang) ? "تم استلام طلبك رقم " : "Your request was received, number ") + i(sub, "Id") + "</p>", lang);
            }
            return html(title, "<p>" + esc(School.name(u, lang)) + "</p><form method='post'><input type='hidden' name='token' value='"
                    + esc(s(session, "Token")) + "'><input type='hidden' name='currentLanguage' value='" + lang
                    + "'><textarea name='details'></textarea><button type='submit'>" + ("ar".equals(lang) ? "إرسال" : "Send") + "</button></form>", lang);
        }
        return null;
    }

    static Raw html(String title, String body, String lang) {
        String doc = "<!DOCTYPE html><html lang='" + lang + "' dir='" + ("ar".equals(lang) ? "rtl" : "ltr") + "'><head><meta charset='utf-8'><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".gif") ? "image/gif"
                : n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".txt") ? "text/plain" : "application/octet-stream";
    }

    /** A 48x48 one-colour PNG whose colour follows the name. */
    static byte[] png(String name) {
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040, size = 48;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++) {
                int at = y * (1 + size * 3) + 1 + x * 3;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
