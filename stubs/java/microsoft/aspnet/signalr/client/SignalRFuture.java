// Stand-in for the ASP.NET SignalR Java client (not the library's code): the outcome of an asynchronous operation.
// Callers use: done(Action), onError(ErrorCallback), onCancelled(Runnable); HubConnection completes it.
// Handlers added after the outcome run at once.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's SignalRFuture, this class does not implement java.util.concurrent.Future,
 * so it has no get() to wait for the outcome.
 */
public class SignalRFuture<V> {

    private boolean finished;
    private boolean cancelled;
    private V result;
    private Throwable error;
    private final List<Action<V>> doneActions = new ArrayList<>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<>();
    private final List<Runnable> cancelledCallbacks = new ArrayList<>();

    public SignalRFuture<V> done(Action<V> action) {
        synchronized (this) {
            if (!finished) {
                doneActions.add(action);
                return this;
            }
        }
        if (error == null && !cancelled) {
            runDone(action);
        }
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback callback) {
        synchronized (this) {
            if (!finished) {
                errorCallbacks.add(callback);
                return this;
            }
        }
        if (error != null) {
            callback.onError(error);
        }
        return this;
    }

    public SignalRFuture<V> onCancelled(Runnable callback) {
        synchronized (this) {
            if (!finished) {
                cancelledCallbacks.add(callback);
                return this;
            }
        }
        if (cancelled) {
            callback.run();
        }
        return this;
    }

    public void setResult(V result) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            this.result = result;
        }
        for (Action<V> action : doneActions) {
            runDone(action);
        }
    }

    public void triggerError(Throwable error) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            this.error = error;
        }
        for (ErrorCallback callback : errorCallbacks) {
            callback.onError(error);
        }
    }

    public void cancel() {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            cancelled = true;
        }
        for (Runnable callback : cancelledCallbacks) {
            callback.run();
        }
    }

    private void runDone(Action<V> action) {
        try {
            action.run(result);
        } catch (Exception e) {
            for (ErrorCallback callback : errorCallbacks) {
                callback.onError(e);
            }
        }
    }
}
