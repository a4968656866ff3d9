/*
 * Holds one int count, fixed at construction and returned by getObject; any int value is kept.
 */
package net.ixvetec.eschool.sharedlib.events;

public class EventImUpdateMessagesCount {
    private final int count;

    public EventImUpdateMessagesCount(int count){
        this.count=count;
    }

    public int getObject() {
        return count;
    }
}
