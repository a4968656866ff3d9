// Stand-in for the ASP.NET SignalR Java client (not the library's code). Callers use: subscribe(eventName) (names match
// case-insensitively), invoke(method, args...).
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonElement;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {

    private final HubConnection connection;
    private final String hubName;
    private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    public Subscription subscribe(String eventName) {
        String key = eventName.toLowerCase(Locale.ROOT);
        Subscription subscription = subscriptions.get(key);
        if (subscription == null) {
            subscription = new Subscription();
            subscriptions.put(key, subscription);
        }
        return subscription;
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.send(hubName, method, args);
    }

    void onEvent(String eventName, JsonElement[] args) throws Exception {
        Subscription subscription = subscriptions.get(eventName.toLowerCase(Locale.ROOT));
        if (subscription != null) {
            subscription.onReceived(args);
        }
    }
}
