// Stand-in for the ASP.NET SignalR Java client (not the library's code). Callers implement: onMessageReceived(JsonElement).
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;

public interface MessageReceivedHandler {
    void onMessageReceived(JsonElement json);
}
