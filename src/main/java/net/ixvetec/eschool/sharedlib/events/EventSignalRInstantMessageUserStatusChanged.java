/*
 * The IMStatus reference is assigned once in the constructor and getObject returns that same
 * reference.
 */
package net.ixvetec.eschool.sharedlib.events;

import net.ixvetec.eschool.sharedlib.models.IMStatus;

/**
 * Wraps an IMStatus value.
 */
public class EventSignalRInstantMessageUserStatusChanged {
    private final IMStatus status;

    public EventSignalRInstantMessageUserStatusChanged(IMStatus status){
        this.status=status;
    }

    public IMStatus getObject() {
        return status;
    }
}
