/*
 * Holds one int count, fixed at construction and returned by getCount.
 */
package net.ixvetec.eschool.sharedlib.events;

public class EventUpdateImCountForTeacherClass {
    private final int count;

    public EventUpdateImCountForTeacherClass(int count){
        this.count=count;
    }

    public int getCount() {
        return count;
    }
}
