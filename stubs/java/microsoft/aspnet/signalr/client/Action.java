// Stand-in for the ASP.NET SignalR Java client (not the library's code). Callers implement: run(T).
package microsoft.aspnet.signalr.client;

public interface Action<E> {
    void run(E obj) throws Exception;
}
