// Stand-in for the ASP.NET SignalR Java client (not the library's code). Callers implement: onError(Throwable).
package microsoft.aspnet.signalr.client;

public interface ErrorCallback {
    void onError(Throwable error);
}
