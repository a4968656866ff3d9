// Stand-in for the ASP.NET SignalR Java client (not the library's code). Callers implement: log(String, LogLevel).
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message, LogLevel level);
}
