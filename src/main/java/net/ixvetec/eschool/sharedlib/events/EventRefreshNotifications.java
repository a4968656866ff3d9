/*
 * Carries one Notification reference, set once in the constructor and returned unchanged by
 * getObject.
 */
package net.ixvetec.eschool.sharedlib.events;

import net.ixvetec.eschool.sharedlib.models.Notification;

public class EventRefreshNotifications {
    private final Notification notification;

    public EventRefreshNotifications(Notification notification){
        this.notification=notification;
    }

    public Notification getObject() {
        return notification;
    }
}
