/*
 * Maps an area record from JSON (its name, its id and the id of its governorate) and builds a list
 * from a JSON array, skipping elements that are not objects.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Area {
    public String name;
    public int id;
    public int gov_id;

    public boolean is_selected;

    public Area(JSONObject jsonObject){
        this.name = jsonObject.optString("areaName");
        this.id = jsonObject.optInt("areaId");
        this.gov_id = jsonObject.optInt("governorateId");
        // Not read from JSON, so every new Area starts unselected and the flag is left for callers
        // to set.
        this.is_selected = false;
    }

    public static ArrayList<Area> fromJson(JSONArray jsonObjects) {
        ArrayList<Area> areas = new ArrayList<Area>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                areas.add(new Area(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return areas;
    }
}
