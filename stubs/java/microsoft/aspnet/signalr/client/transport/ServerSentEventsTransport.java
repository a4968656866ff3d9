// Stand-in for the ASP.NET SignalR Java client (not the library's code). Callers use: new ServerSentEventsTransport(Logger),
// passed to HubConnection.start; server-sent events are the only transport of the stand-in.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class ServerSentEventsTransport {
    public ServerSentEventsTransport(Logger logger) {
    }
}
