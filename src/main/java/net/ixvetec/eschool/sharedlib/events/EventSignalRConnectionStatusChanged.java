/*
 * Carries one SignalRStatus reference, assigned once in the constructor and returned as is by
 * getObject.
 */
package net.ixvetec.eschool.sharedlib.events;

import net.ixvetec.eschool.sharedlib.models.SignalRStatus;

public class EventSignalRConnectionStatusChanged {
    private final SignalRStatus status;

    public EventSignalRConnectionStatusChanged(SignalRStatus status){
        this.status=status;
    }

    public SignalRStatus getObject() {
        return status;
    }
}
