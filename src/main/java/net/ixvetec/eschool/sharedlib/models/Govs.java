/*
 * Parses governorate entries, each an id and a name, from a JSON array. Elements that are not
 * objects are logged and skipped.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Govs {
    public int id;
    public String name;

    public Govs(JSONObject object) {
        // A missing key gives the optString and optInt defaults, an empty name and id 0, not an
        // exception.
        name = object.optString("governorateName");
        id = object.optInt("governorateId");
    }

    public static ArrayList<Govs> fromJson(JSONArray jsonObjects) {
        ArrayList<Govs> govs = new ArrayList<Govs>();

        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                govs.add(new Govs(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return govs;
    }
}
