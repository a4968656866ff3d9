/*
 * Carries one SignalRMessage reference, set once in the constructor and returned by getObject.
 */
package net.ixvetec.eschool.sharedlib.events;

import net.ixvetec.eschool.sharedlib.models.SignalRMessage;

public class EventSignalRMessageSeen {
    private final SignalRMessage message;

    public EventSignalRMessageSeen(SignalRMessage message){
        this.message=message;
    }

    public SignalRMessage getObject() {
        return message;
    }
}
