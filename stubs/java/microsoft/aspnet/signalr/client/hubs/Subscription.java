// Stand-in for the ASP.NET SignalR Java client (not the library's code): what HubProxy.subscribe returns.
// Callers use: addReceivedHandler(Action<JsonElement[]>).
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.Action;

public class Subscription {

    private final List<Action<JsonElement[]>> handlers = new CopyOnWriteArrayList<>();

    Subscription() {
    }

    public void addReceivedHandler(Action<JsonElement[]> handler) {
        handlers.add(handler);
    }

    void onReceived(JsonElement[] args) throws Exception {
        for (Action<JsonElement[]> handler : handlers) {
            handler.run(args);
        }
    }
}
