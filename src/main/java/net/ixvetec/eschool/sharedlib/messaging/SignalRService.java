/*
 * Keeps one SignalR hub connection for the current user and turns hub callbacks into EventBus
 * events posted from the main thread. onCreate reads the user id and auth token and builds the
 * connection without starting it. The first onStartCommand or onBind creates the hub proxy,
 * subscribes the hub methods, attaches the connection lifecycle callbacks and starts the
 * connection over server-sent events. Bound clients reach the service object through LocalBinder
 * and call the typing methods, which invoke the hub through the same proxy. onDestroy stops the
 * connection.
 */
package net.ixvetec.eschool.sharedlib.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import net.ixvetec.eschool.sharedlib.events.EventAttachmentStatusChanged;
import net.ixvetec.eschool.sharedlib.events.EventMyAttachmentStatusChanged;
import net.ixvetec.eschool.sharedlib.events.EventNotificationUpdateInstantMessageCount;
import net.ixvetec.eschool.sharedlib.events.EventSignalRAllMessagesSeen;
import net.ixvetec.eschool.sharedlib.events.EventSignalRBroadcastMessage;
import net.ixvetec.eschool.sharedlib.events.EventSignalRBroadmyowncastMessage;
import net.ixvetec.eschool.sharedlib.events.EventSignalRConnectionStatusChanged;
import net.ixvetec.eschool.sharedlib.events.EventSignalRInstantMessageUserStatusChanged;
import net.ixvetec.eschool.sharedlib.events.EventSignalRMessageSeen;
import net.ixvetec.eschool.sharedlib.events.EventSignalRUserStartedTyping;
import net.ixvetec.eschool.sharedlib.events.EventSignalRUserStoppedTyping;
import net.ixvetec.eschool.sharedlib.models.IMStatus;
import net.ixvetec.eschool.sharedlib.models.SignalRMessage;
import net.ixvetec.eschool.sharedlib.models.SignalRStatus;
import net.ixvetec.eschool.sharedlib.utils.Api;
import net.ixvetec.eschool.sharedlib.utils.TokenAttributes;

import org.greenrobot.eventbus.EventBus;

public class SignalRService extends Service {

    /**
     * Read once in onCreate and placed in the connection query string, so changing this or
     * UserToken afterwards does not affect a connection that was already built.
     */
    public int UserId;
    public String UserToken;
    public int receiverId;

    private final LocalBinder mBinder = new LocalBinder();
    /**
     * Null until startSignalR first runs, and it also acts as that method's run-once flag. The
     * typing methods dereference it, so a client must start or bind the service before calling
     * them.
     */
    private HubProxy mHubProxy;
    private HubConnection mHubConnection;
    /**
     * Bound to the main looper in onCreate. SignalR calls its handlers on its own threads, so the
     * event-posting callbacks below hand their work to this handler, and EventBus posts therefore
     * happen on the main thread.
     */
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("service", "Inside oncreate  - service");

        Context ctx = getBaseContext();

        this.UserId = TokenAttributes.getUserId(ctx);
        this.UserToken = TokenAttributes.getToken(ctx);

        mHandler = new Handler(Looper.getMainLooper());

        // Forwards every library log line to logcat under one tag, ignoring the level.
        Logger logger = new Logger() {
            @Override
            public void log(String message, LogLevel level) {
                Log.d("Log Message : ", message);
            }
        };

        // The query string carries the user id and auth token. For example, user id 42 with token
        // abc gives im=42&token=abc. Only the connection object is built here; startSignalR starts
        // it.
        mHubConnection = new HubConnection(Api.SignalR_Hub_Url(), String.format("im=%s&token=%s", this.UserId, this.UserToken), true, logger);
    }

    /**
     * Called from both onStartCommand and onBind; only the first call subscribes and starts the
     * connection, so a service that is started and also bound posts each hub event once.
     */
    private void startSignalR() {
        if (mHubProxy != null)
            return;

        // The proxy and every subscription and callback below are set up before start is called at
        // the end of this method.
        mHubProxy = mHubConnection.createHubProxy(Api.SignalR_Chat_Hub_Name());

        // Index 0 is read on the library thread before anything is posted, so a call with no
        // parameters throws here and no event is sent. The array is final so the posted runnable
        // can build the message from all parameters.
        mHubProxy.subscribe("broadcastMessage").addReceivedHandler(new Action<JsonElement[]>() {
            @Override
            public void run(final JsonElement[] eventParameters) throws Exception {
                Log.d("broadcastMessage:", String.valueOf(eventParameters[0]));

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        SignalRMessage signalRMessage = new SignalRMessage(eventParameters, Api.SignalR_Chat_Hub_Name(), "broadcastMessage");
                        EventBus.getDefault().post(new EventSignalRBroadcastMessage(signalRMessage));

                        // Only this handler also posts a count-update event with true. The other
                        // message handlers post just their own event.
                        EventBus.getDefault().post(new EventNotificationUpdateInstantMessageCount(true));

                        Log.d("SignalrEvent", "broadcastMessage: " + new Gson().toJson(signalRMessage));
                    }
                });
            }
        });

        // Follows the same pattern as broadcastMessage but posts its own event type and no count
        // update.
        mHubProxy.subscribe("broadmyowncastMessage").addReceivedHandler(new Action<JsonElement[]>() {
            @Override
            public void run(final JsonElement[] eventParameters) throws Exception {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {


                        SignalRMessage signalRMessage = new SignalRMessage(eventParameters, Api.SignalR_Chat_Hub_Name(), "broadmyowncastMessage");
                        EventBus.getDefault().post(new EventSignalRBroadmyowncastMessage(signalRMessage));


                        Log.d("SignalrEvent", "broadmyowncastMessage: " + new Gson().toJson(signalRMessage));
                    }
                });
            }
        });

        mHubProxy.subscribe("messegedelivered").addReceivedHandler(new Action<JsonElement[]>() {
            @Override
            public void run(JsonElement[] jsonElements) throws Exception {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });

        // Wraps all parameters in a SignalRMessage tagged with the hub and event name, then posts
        // a seen event.
        mHubProxy.subscribe("messageseen").addReceivedHandler(new Action<JsonElement[]>() {
            @Override
            public void run(final JsonElement[] eventParameters) throws Exception {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SignalRMessage signalRMessage = new SignalRMessage(eventParameters, Api.SignalR_Chat_Hub_Name(), "messageseen");
                        EventBus.getDefault().post(new EventSignalRMessageSeen(signalRMessage));
                        Log.d("SignalrEvent", "messageseen: " + new Gson().toJson(signalRMessage));
                    }
                });
            }
        });

        // The first parameter is read as a string and then parsed. A JSON number 7 and a string
        // "7" both give userId 7. A non-numeric value throws NumberFormatException on the main
        // thread, and no event is posted.
        mHubProxy.subscribe("usercameonline").addReceivedHandler(new Action<JsonElement[]>() {
            @Override
            public void run(final JsonElement[] eventParameters) throws Exception {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IMStatus imStatus = new IMStatus();

                        imStatus.Is_Online = true;
                        imStatus.userId = Integer.parseInt(eventParameters[0].getAsString());
                        imStatus.Latest_Tokens_Count = -1;

                        EventBus.getDefault().post(new EventSignalRInstantMessageUserStatusChanged(imStatus));
                        Log.d("SignalrEvent", "usercameonline: " + new Gson().toJson(imStatus));
                    }
                });
            }
        });

        // Mirrors usercameonline except that Is_Online is false. Subscribers get the same event
        // type for both and tell them apart only by that flag.
        mHubProxy.subscribe("usergoneoffline").addReceivedHandler(new Action<JsonElement[]>() {
            @Override
            public void run(final JsonElement[] eventParameters) throws Exception {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IMStatus imStatus = new IMStatus();

                        imStatus.Is_Online = false;
                        imStatus.userId = Integer.parseInt(eventParameters[0].getAsString());
                        imStatus.Latest_Tokens_Count = -1;

                        EventBus.getDefault().post(new EventSignalRInstantMessageUserStatusChanged(imStatus));
                        Log.d("SignalrEvent", "usergoneoffline: " + new Gson().toJson(imStatus));
                    }
                });
            }
        });

        // Unlike the presence handlers, this reads the id directly with getAsInt, so a JSON string
        // such as "7" is also converted if it is numeric.
        mHubProxy.subscribe("allmessagesseen").addReceivedHandler(new Action<JsonElement[]>() {
            @Override
            public void run(final JsonElement[] eventParameters) throws Exception {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int userid = eventParameters[0].getAsInt();
                        EventBus.getDefault().post(new EventSignalRAllMessagesSeen(userid));
                        Log.d("SignalrEvent", "allmessagesseen: " + String.format("%s", userid));
                    }
                });
            }
        });

        // Event names are matched as strings against what the hub sends. Each subscription name
        // here and below must match the server's spelling exactly.
        mHubProxy.subscribe("userstartedtyping").addReceivedHandler(new Action<JsonElement[]>() {
            @Override
            public void run(final JsonElement[] eventParameters) throws Exception {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        int userid = eventParameters[0].getAsInt();
                        EventBus.getDefault().post(new EventSignalRUserStartedTyping(userid));
                        Log.d("SignalrEvent", "userstartedtyping: " + String.format("%s", userid));
                    }
                });
            }
        });

        // The only value passed on is the first parameter as an int.
        mHubProxy.subscribe("userstopedtyping").addReceivedHandler(new Action<JsonElement[]>() {
            @Override
            public void run(final JsonElement[] eventParameters) throws Exception {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int userid = eventParameters[0].getAsInt();
                        EventBus.getDefault().post(new EventSignalRUserStoppedTyping(userid));
                        Log.d("SignalrEvent", "userstopedtyping: " + String.format("%s", userid));

                    }
                });
            }
        });

        // This handler and attachmentStatusChanged below build the same SignalRMessage shape, but
        // they post separate event types so subscribers can tell the two apart.
        mHubProxy.subscribe("myAttachmentStatusChanged").addReceivedHandler(new Action<JsonElement[]>() {
            @Override
            public void run(final JsonElement[] eventParameters) throws Exception {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SignalRMessage signalRMessage = new SignalRMessage(eventParameters, Api.SignalR_Chat_Hub_Name(), "myAttachmentStatusChanged");
                        EventBus.getDefault().post(new EventMyAttachmentStatusChanged(signalRMessage));

                        Log.d("SignalrEvent", "myAttachmentStatusChanged: " + new Gson().toJson(signalRMessage));
                    }
                });
            }
        });

        mHubProxy.subscribe("attachmentStatusChanged").addReceivedHandler(new Action<JsonElement[]>() {
            @Override
            public void run(final JsonElement[] eventParameters) throws Exception {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SignalRMessage signalRMessage = new SignalRMessage(eventParameters, Api.SignalR_Chat_Hub_Name(), "attachmentStatusChanged");
                        EventBus.getDefault().post(new EventAttachmentStatusChanged(signalRMessage));

                        Log.d("SignalrEvent", "attachmentStatusChanged: " + new Gson().toJson(signalRMessage));
                    }
                });
            }
        });

        mHubConnection.received(new MessageReceivedHandler() {
            @Override
            public void onMessageReceived(final JsonElement json) {
                mHandler.post(new Runnable() {


                    @Override
                    public void run() {

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });

                    }
                });
            }
        });

        // Any connection error is reported as NotConnected. The message is "Error: " followed by
        // the throwable's message; for example, "timeout" gives "Error: timeout", and a null
        // message gives "Error: null".
        mHubConnection.error(new ErrorCallback() {
            @Override
            public void onError(final Throwable error) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SignalRStatus signalRStatus = new SignalRStatus();

                        signalRStatus.connectionStatus = SignalRStatus.connectionStatuses.NotConnected;
                        signalRStatus.SignalRStatusMessage = String.format("Error: %s", error.getMessage());

                        EventBus.getDefault().post(new EventSignalRConnectionStatusChanged(signalRStatus));
                    }
                });


            }
        });

        // Reports Connected with the text "Connecting". The start future's done callback below
        // reports Connected again with "Connected", so subscribers can receive two Connected
        // events for one start.
        mHubConnection.connected(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SignalRStatus signalRStatus = new SignalRStatus();

                        signalRStatus.connectionStatus = SignalRStatus.connectionStatuses.Connected;
                        signalRStatus.SignalRStatusMessage = "Connecting";

                        EventBus.getDefault().post(new EventSignalRConnectionStatusChanged(signalRStatus));
                    }
                });


            }
        });

        // Fixes the transport to server-sent events instead of letting the client choose one, and
        // reuses the connection's logger.
        ServerSentEventsTransport serverSentEventsTransport = new ServerSentEventsTransport(mHubConnection.getLogger());
        SignalRFuture<Void> signalRFuture = mHubConnection.start(serverSentEventsTransport);

        // Posts the final Connected status once the start future completes successfully.
        signalRFuture.done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SignalRStatus signalRStatus = new SignalRStatus();

                        signalRStatus.connectionStatus = SignalRStatus.connectionStatuses.Connected;
                        signalRStatus.SignalRStatusMessage = "Connected";

                        EventBus.getDefault().post(new EventSignalRConnectionStatusChanged(signalRStatus));

                    }
                });

            }
        });

        // Errors and cancellation of the start future are only logged here. Neither posts a status
        // event, so subscribers learn of failures only through the connection callbacks.
        signalRFuture.onError(new ErrorCallback() {
            @Override
            public void onError(Throwable throwable) {

                Log.d("SignalR", "onError: " + throwable.getMessage());
            }
        });

        signalRFuture.onCancelled(new Runnable() {
            @Override
            public void run() {
                Log.d("SignalR", "onCancelled");
            }
        });


        // Posts NotConnected with "Closed" when the connection reports that it closed.
        mHubConnection.closed(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        SignalRStatus signalRStatus = new SignalRStatus();

                        signalRStatus.connectionStatus = SignalRStatus.connectionStatuses.NotConnected;
                        signalRStatus.SignalRStatusMessage = "Closed";

                        EventBus.getDefault().post(new EventSignalRConnectionStatusChanged(signalRStatus));
                    }
                });
            }
        });

    }

    /**
     * Invokes the hub method with the sender id first and the receiver id second. The result and
     * any error are received but not acted on, so the caller never learns whether the call
     * succeeded.
     */
    public void userStoppedTyping(int senderId, int receiverId) {

        mHubProxy.invoke("UserStoppedTyping", senderId, receiverId).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {

            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {

            }
        });

    }

    /**
     * The hub method name here is UserStartTyping, which differs from the userstartedtyping event
     * name subscribed above. Arguments go in the same sender, receiver order as userStoppedTyping.
     */
    public void userStartedTyping(int senderId, int receiverId) {

        mHubProxy.invoke("UserStartTyping", senderId, receiverId).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {

            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {

            }
        });

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("service", "service start  - service");
        // Keeps the default restart behaviour of the base class, while starting SignalR if no
        // earlier start or bind has.
        int res = super.onStartCommand(intent, flags, startId);
        startSignalR();
        return res;
    }

    @Override
    public void onDestroy() {

        // Any exception from stop is swallowed so that super.onDestroy still runs.
        try {
            if (mHubConnection != null)
                mHubConnection.stop();
        } catch (Exception exc) {
        }

        super.onDestroy();
    }

    /**
     * Unbinding does not stop the connection; only onDestroy does. Returning the base result keeps
     * the default rebind behaviour.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("Unbounding", "SignalRservice Service unbound");
        return super.onUnbind(intent);
    }

    /**
     * Each bind triggers startSignalR, which does nothing after the first call, and returns the
     * same binder instance to every client.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        Log.d("service", "onBind  - service");
        startSignalR();

        return mBinder;
    }

    /**
     * Hands clients a direct reference to this service instance. This only works for clients in
     * the same process as the service.
     */
    public class LocalBinder extends Binder {
        public SignalRService getService() {
            return SignalRService.this;
        }
    }

}
