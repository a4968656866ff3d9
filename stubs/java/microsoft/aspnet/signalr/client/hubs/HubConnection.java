// Stand-in for the ASP.NET SignalR Java client (not the library's code), speaking the simplified protocol of the
// project's hub (see README): GET {url}/connect opens a server-sent events stream, POST {url}/send invokes, POST {url}/abort stops.
// Callers use: HubConnection(url, queryString, useDefaultUrl, logger), createHubProxy, received, error, connected, closed,
// getLogger, start(ServerSentEventsTransport), stop(). Handlers run on the connection's own thread.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class HubConnection {

    private final String url;
    private final String queryString;
    private final Logger logger;
    private final Map<String, HubProxy> proxies = new ConcurrentHashMap<>();

    private volatile MessageReceivedHandler onReceived;
    private volatile ErrorCallback onError;
    private volatile Runnable onConnected;
    private volatile Runnable onClosed;

    private volatile boolean running;
    private volatile String connectionId;
    private volatile HttpURLConnection stream;
    private SignalRFuture<Void> startFuture;
    private int invocationId;

    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        if (useDefaultUrl) {
            url = (url.endsWith("/") ? url : url + "/") + "signalr";
        }
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        this.queryString = queryString == null || queryString.isEmpty() ? "" : "&" + queryString;
        this.logger = logger;
    }

    /** A hub's newest proxy replaces an earlier one, so each event reaches one set of handlers. */
    public HubProxy createHubProxy(String hubName) {
        // The connection state is not checked: the library refuses a new proxy once started, while
        // here a later proxy is stored and gets events, though its hub was not in the
        // connectionData sent at start.
        HubProxy proxy = new HubProxy(this, hubName);
        proxies.put(hubName.toLowerCase(Locale.ROOT), proxy);
        return proxy;
    }

    public void received(MessageReceivedHandler handler) {
        onReceived = handler;
    }

    public void error(ErrorCallback handler) {
        onError = handler;
    }

    public void connected(Runnable handler) {
        onConnected = handler;
    }

    public void closed(Runnable handler) {
        onClosed = handler;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Opens the event stream; when already started, returns the first start's future. */
    public synchronized SignalRFuture<Void> start(ServerSentEventsTransport transport) {
        // The transport argument is ignored and the event stream is always opened directly, while
        // the library runs the transport it is given.
        if (running) {
            return startFuture;
        }
        running = true;
        // The connection id is made up locally with no negotiate request, whereas the library
        // takes it from the server's negotiate reply.
        connectionId = UUID.randomUUID().toString();
        final SignalRFuture<Void> future = new SignalRFuture<>();
        startFuture = future;
        background(new Runnable() {
            @Override
            public void run() {
                listen(future);
            }
        });
        return future;
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        startFuture.cancel();
        final HttpURLConnection connection = stream;
        final String id = connectionId;
        background(new Runnable() {
            @Override
            public void run() {
                try {
                    post("/abort?connectionId=" + id + queryString, "");
                } catch (IOException e) {
                    log("Abort failed: " + e.getMessage(), LogLevel.Information);
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    SignalRFuture<Void> send(String hubName, String method, Object[] args) {
        final SignalRFuture<Void> future = new SignalRFuture<>();
        if (!running) {
            future.triggerError(new IllegalStateException("The connection is not started"));
            return future;
        }
        JsonObject message = new JsonObject();
        message.addProperty("H", hubName.toLowerCase(Locale.ROOT));
        message.addProperty("M", method);
        message.add("A", new Gson().toJsonTree(args));
        synchronized (this) {
            message.addProperty("I", invocationId++);
        }
        final String path = "/send?transport=serverSentEvents&connectionId=" + connectionId + queryString;
        final String body = "data=" + encode(message.toString());
        background(new Runnable() {
            @Override
            public void run() {
                try {
                    post(path, body);
                    // The future completes as soon as the POST succeeds; the hub's reply for this
                    // invocation id is drained unread, so a hub-side error or return value never
                    // reaches it, unlike the library.
                    future.setResult(null);
                } catch (IOException e) {
                    future.triggerError(e);
                }
            }
        });
        return future;
    }

    private void listen(SignalRFuture<Void> future) {
        HttpURLConnection connection = null;
        try {
            JsonArray hubs = new JsonArray();
            for (String name : proxies.keySet()) {
                JsonObject hub = new JsonObject();
                hub.addProperty("name", name);
                hubs.add(hub);
            }
            connection = (HttpURLConnection) new URL(url + "/connect?transport=serverSentEvents&connectionId=" + connectionId
                    + "&connectionData=" + encode(hubs.toString()) + queryString).openConnection();
            connection.setConnectTimeout(15000);
            connection.setRequestProperty("Accept", "text/event-stream");
            stream = connection;
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Connect failed with HTTP " + connection.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while (running && (line = reader.readLine()) != null) {
                if (!line.startsWith("data:")) {
                    continue;
                }
                String data = line.substring(5).trim();
                if (data.equals("initialized")) {
                    log("Connected", LogLevel.Information);
                    Runnable connected = onConnected;
                    if (connected != null) {
                        connected.run();
                    }
                    future.setResult(null);
                } else {
                    dispatch(JsonParser.parseString(data));
                }
            }
        } catch (Exception e) {
            if (running) {
                log("Connection error: " + e.getMessage(), LogLevel.Critical);
                future.triggerError(e);
                ErrorCallback error = onError;
                if (error != null) {
                    error.onError(e);
                }
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        synchronized (this) {
            if (startFuture == future) {
                running = false;
            }
        }
        // The stream ending or failing closes the connection for good here, while the library
        // first tries to reconnect after a lost connection.
        log("Closed", LogLevel.Information);
        Runnable closed = onClosed;
        if (closed != null) {
            closed.run();
        }
    }

    /** Hands each message of an event line to received() and to the handlers subscribed for its hub and event. */
    private void dispatch(JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("M")) {
            return; // keep-alive
        }
        for (JsonElement element : json.getAsJsonObject().getAsJsonArray("M")) {
            MessageReceivedHandler received = onReceived;
            if (received != null) {
                received.onMessageReceived(element);
            }
            JsonObject message = element.getAsJsonObject();
            HubProxy proxy = proxies.get(message.get("H").getAsString().toLowerCase(Locale.ROOT));
            if (proxy == null) {
                continue;
            }
            JsonArray array = message.has("A") ? message.getAsJsonArray("A") : new JsonArray();
            JsonElement[] args = new JsonElement[array.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = array.get(i);
            }
            try {
                proxy.onEvent(message.get("M").getAsString(), args);
            } catch (Exception e) {
                log("Handler of " + message.get("M").getAsString() + " failed: " + e, LogLevel.Critical);
            }
        }
    }

    private void post(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            InputStream in = connection.getInputStream();
            while (in.read() != -1) {
                // drain the reply
            }
            in.close();
        } finally {
            connection.disconnect();
        }
    }

    private void log(String message, LogLevel level) {
        if (logger != null) {
            logger.log(message, level);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void background(Runnable task) {
        Thread thread = new Thread(task, "signalr-client");
        thread.setDaemon(true);
        thread.start();
    }
}
