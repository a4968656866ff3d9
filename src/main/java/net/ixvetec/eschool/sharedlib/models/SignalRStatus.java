/*
 * Tracks a SignalR connection's state code, user id and status text.
 */
package net.ixvetec.eschool.sharedlib.models;

/**
 * Contains the status of the SignalR connection.
 **/
public class SignalRStatus {
    public static class connectionStatuses {
        /**
         * Has no initializer, so it is 0. isOnline treats every other value, Connecting included,
         * as online.
         */
        public static int NotConnected;
        public static int Connecting = 1;
        public static int Connected = 2;
    }
    public boolean isOnline(){
        return this.connectionStatus != SignalRStatus.connectionStatuses.NotConnected;
    }
    public int connectionStatus;
    public int userId;
    public String SignalRStatusMessage;


}
