/*
 * Holds one int senderUserId, set once in the constructor and returned by getSenderUserId.
 */
package net.ixvetec.eschool.sharedlib.events;

public class EventSignalRUserStoppedTyping {
    private final int senderUserId;

    public EventSignalRUserStoppedTyping(int senderUserId){
        this.senderUserId=senderUserId;
    }

    public int getSenderUserId() {
        return senderUserId;
    }
}
