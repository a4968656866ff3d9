/*
 * Maps a degree's name and id from JSON and builds a list from a JSON array, skipping elements
 * that are not objects.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Degree {
    public String name;
    public int id;
    public String specialization_id;
    public String is_active;

    /**
     * Only name and id are read, so specialization_id and is_active stay null after this
     * constructor.
     */
    public Degree(JSONObject jsonObject){
        this.name = jsonObject.optString("degreeName");
        this.id = jsonObject.optInt("degreeId");
    }

    public static ArrayList<Degree> fromJson(JSONArray jsonObjects) {
        ArrayList<Degree> degrees = new ArrayList<Degree>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                degrees.add(new Degree(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return degrees;
    }
}
