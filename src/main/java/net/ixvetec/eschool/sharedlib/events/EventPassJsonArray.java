/*
 * Carries one org.json JSONArray reference, set at construction and returned by getArray.
 */
package net.ixvetec.eschool.sharedlib.events;

import org.json.JSONArray;

public class EventPassJsonArray {
    private final JSONArray jArray;

    public EventPassJsonArray(JSONArray jArray){
        this.jArray=jArray;
    }

    public JSONArray getArray() {
        return jArray;
    }
}
