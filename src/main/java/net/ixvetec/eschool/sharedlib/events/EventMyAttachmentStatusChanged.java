/*
 * Carries one SignalRMessage reference, assigned once in the constructor and returned as is by
 * getObject.
 */
package net.ixvetec.eschool.sharedlib.events;

import net.ixvetec.eschool.sharedlib.models.SignalRMessage;

public class EventMyAttachmentStatusChanged {
    private final SignalRMessage message;

    public EventMyAttachmentStatusChanged(SignalRMessage message){
        this.message=message;
    }

    public SignalRMessage getObject() {
        return message;
    }
}
