/*
 * Carries a boxed Boolean flag, so besides true and false it can hold null, which getObject
 * returns.
 */
package net.ixvetec.eschool.sharedlib.events;

public class EventNotificationUpdateInstantMessageCount {
    private final Boolean updateAll;

    public EventNotificationUpdateInstantMessageCount(Boolean updateAll){
        this.updateAll=updateAll;
    }

    public Boolean getObject() {
        return updateAll;
    }
}
