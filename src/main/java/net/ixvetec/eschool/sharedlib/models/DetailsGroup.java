/*
 * Builds a titled group of ItemDetail entries from JSON, handing the Items array to
 * ItemDetail.fromJson, and builds a list of groups from a JSON array.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsGroup {

    public String Title;

    public List<ItemDetail> itemsList;

    public DetailsGroup(JSONObject jsonObject){
        // isNull is true both for a missing key and for JSON null, so Title becomes null in those
        // cases rather than "" or the text "null".
        if(!jsonObject.isNull("Title")){
            Title = jsonObject.optString("Title");
        } else {
            Title = null;
        }

        // optJSONArray gives null when Items is missing or is not an array, and that null is
        // passed on as it is.
        itemsList = ItemDetail.fromJson(jsonObject.optJSONArray("Items"));
    }

    public static ArrayList<DetailsGroup> fromJson(JSONArray jsonObjects) {
        ArrayList<DetailsGroup> groups = new ArrayList<DetailsGroup>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                groups.add(new DetailsGroup(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return groups;
    }
}
