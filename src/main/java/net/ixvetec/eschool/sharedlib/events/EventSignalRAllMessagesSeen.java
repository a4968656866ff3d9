/*
 * Holds one int receiverId, set once in the constructor and returned by getReceiverId.
 */
package net.ixvetec.eschool.sharedlib.events;

public class EventSignalRAllMessagesSeen {
    private final int receiverId;

    public EventSignalRAllMessagesSeen(int receiverId){
        this.receiverId=receiverId;
    }

    public int getReceiverId() {
        return receiverId;
    }
}
