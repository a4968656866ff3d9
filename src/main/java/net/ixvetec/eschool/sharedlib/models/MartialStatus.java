/*
 * Parses marital status entries, each an id and a name, from a JSON array. Elements that are not
 * objects are logged and skipped.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MartialStatus {
    public int id;
    public String name;

    public MartialStatus(JSONObject object) {
        // Reads the "martialStatusName" and "martialStatusId" keys; a missing key gives an empty
        // name or id 0.
        name = object.optString("martialStatusName");
        id = object.optInt("martialStatusId");
    }

    public static ArrayList<MartialStatus> fromJson(JSONArray jsonObjects) {
        ArrayList<MartialStatus> statuses = new ArrayList<MartialStatus>();

        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                statuses.add(new MartialStatus(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return statuses;
    }
}
