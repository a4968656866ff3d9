/*
 * Carries one java.io.File reference, set at construction and returned by getObject.
 */
package net.ixvetec.eschool.sharedlib.events;

import java.io.File;

public class EventPassSelectedFile {
    private final File file;

    public EventPassSelectedFile(File file){
        this.file=file;
    }

    public File getObject() {
        return file;
    }
}
