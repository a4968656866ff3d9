// Stand-in for the ASP.NET SignalR Java client (not the library's code). Callers receive it in Logger.log.
package microsoft.aspnet.signalr.client;

public enum LogLevel {
    Critical, Information
}
