/*
 * Carries one Notification reference, assigned once in the constructor and returned unchanged by
 * getObject.
 */
package net.ixvetec.eschool.sharedlib.events;

import net.ixvetec.eschool.sharedlib.models.Notification;

public class EventRefreshNotificationsCount {
    private final Notification notification;

    public EventRefreshNotificationsCount(Notification notification){
        this.notification=notification;
    }

    public Notification getObject() {
        return notification;
    }
}
