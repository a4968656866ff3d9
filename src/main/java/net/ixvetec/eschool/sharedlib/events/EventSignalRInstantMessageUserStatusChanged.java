package net.ixvetec.eschool.sharedlib.events;

import net.ixvetec.eschool.sharedlib.models.IMStatus;

/**
 * Wraps an IMStatus value; the field name does not match its type, so go by the type.
 */
public class EventSignalRInstantMessageUserStatusChanged {
    private final IMStatus signalRStatus;

    public EventSignalRInstantMessageUserStatusChanged(IMStatus signalRStatus){
        this.signalRStatus=signalRStatus;
    }

    public IMStatus getObject() {
        return signalRStatus;
    }
}
