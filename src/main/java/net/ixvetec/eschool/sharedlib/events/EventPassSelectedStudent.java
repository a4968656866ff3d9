/*
 * Holds one int index, fixed at construction and read back through getIndex, with no range
 * enforced.
 */
package net.ixvetec.eschool.sharedlib.events;

public class EventPassSelectedStudent {
    private final int index;

    public EventPassSelectedStudent(int index){
        this.index=index;
    }

    public int getIndex() {
        return this.index;
    }
}
