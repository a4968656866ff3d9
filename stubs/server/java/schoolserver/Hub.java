// Part of the replacement school server stand-in: the "ChatHubs" hub over our simplified SignalR wire protocol (SSE connect, send, abort).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static schoolserver.School.i;
import static schoolserver.School.o;

class Hub {
    private static class Conn {
        final String id;
        final int userId;
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        volatile boolean open = true;

        Conn(String id, int userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    private final School school;
    private final Map<String, Conn> conns = new ConcurrentHashMap<>();

    Hub(School school) {
        this.school = school;
    }

    void handle(HttpExchange ex, String action, Map<String, String> p) throws IOException {
        if (action.equals("connect")) {
            connect(ex, p);
        } else if (action.equals("send")) {
            JsonObject call = JsonParser.parseString(p.getOrDefault("data", "{}")).getAsJsonObject();
            JsonArray a = call.has("A") ? call.getAsJsonArray("A") : new JsonArray();
            String method = School.s(call, "M");
            if (method.equalsIgnoreCase("UserStartTyping")) push(a.get(1).getAsInt(), "userstartedtyping", a.get(0).getAsInt());
            if (method.equalsIgnoreCase("UserStoppedTyping")) push(a.get(1).getAsInt(), "userstopedtyping", a.get(0).getAsInt());
            reply(ex, 200, o("I", School.s(call, "I")));
        } else if (action.equals("abort")) {
            Conn c = conns.get(p.getOrDefault("connectionId", ""));
            if (c != null) close(c);
            reply(ex, 200, new JsonObject());
        } else {
            reply(ex, 404, o("Message", "Unknown hub action"));
        }
    }

    private static void reply(HttpExchange ex, int code, JsonObject body) throws IOException {
        SchoolServer.send(ex, code, "application/json; charset=utf-8", SchoolServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void connect(HttpExchange ex, Map<String, String> p) throws IOException {
        int userId;
        try {
            userId = Integer.parseInt(p.getOrDefault("im", "0"));
        } catch (NumberFormatException e) {
            userId = 0;
        }
        JsonObject session;
        synchronized (school) {
            session = school.session(p.getOrDefault("token", ""));
        }
        if (session == null || i(session, "User_ID") != userId) {
            reply(ex, 403, o("Message", "Invalid token"));
            return;
        }
        Conn c = new Conn(p.getOrDefault("connectionId", UUID.randomUUID().toString()), userId);
        boolean first = connections(userId) == 0;
        conns.put(c.id, c);
        if (first) presence(userId, "usercameonline");
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            write(out, "initialized");
            while (c.open) {
                String msg = c.queue.poll(10, TimeUnit.SECONDS);
                if (c.open) write(out, msg == null ? "{}" : msg);
            }
        } catch (IOException | InterruptedException e) {
            // client went away
        } finally {
            c.open = false;
            conns.remove(c.id);
            try {
                out.close();
            } catch (IOException ignored) {
            }
            if (connections(userId) == 0) {
                synchronized (school) {
                    school.user(userId).addProperty("Last_Seen_Date", School.now());
                }
                presence(userId, "usergoneoffline");
            }
        }
    }

    private static void write(OutputStream out, String data) throws IOException {
        out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private void close(Conn c) {
        c.open = false;
        c.queue.offer("");
    }

    void closeAll() {
        conns.values().forEach(this::close);
    }

    /** Sends an event to every open connection of a user; args keep the client's order. */
    void push(int userId, String event, Object... args) {
        String msg = SchoolServer.GSON.toJson(o("M", List.of(o("H", "ChatHubs", "M", event, "A", java.util.Arrays.asList(args)))));
        for (Conn c : conns.values()) if (c.userId == userId && c.open) c.queue.offer(msg);
    }

    int connections(int userId) {
        int n = 0;
        for (Conn c : conns.values()) if (c.userId == userId && c.open) n++;
        return n;
    }

    private void presence(int userId, String event) {
        Set<Integer> others = new HashSet<>();
        for (Conn c : conns.values()) if (c.userId != userId && c.open) others.add(c.userId);
        for (int other : others) push(other, event, userId);
    }
}
