/*
 * Carries one org.json JSONObject reference, set in the constructor and returned unchanged by
 * getObject.
 */
package net.ixvetec.eschool.sharedlib.events;

import org.json.JSONObject;

public class EventPassJsonObject {
    private final JSONObject jObject;

    public EventPassJsonObject(JSONObject jObject){
        this.jObject=jObject;
    }

    public JSONObject getObject() {
        return jObject;
    }
}
