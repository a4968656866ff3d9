/*
 * Parses generic list-item details from JSON: titles, an action and thumbnail settings. Elements
 * that are not objects are logged and skipped.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetail {

    public String Title;
    public String Sub_Title;
    public String Thumbnail;
    public String Thumbnail_Type;
    public boolean Thumbnail_Enabled;
    public String Action;
    /**
     * Not read from JSON, so it stays 0 unless a caller assigns it.
     */
    public int id;

    public ItemDetail(JSONObject object) {
        // isNull covers both a missing key and a JSON null, so Title, Sub_Title and Action are
        // Java null in those cases. The thumbnail fields below take the plain optString and
        // optBoolean defaults instead.
        if (!object.isNull("Title"))
            Title = object.optString("Title");
        else
            Title = null;
        if (!object.isNull("Sub_Title"))
            Sub_Title = object.optString("Sub_Title");
        else
            Sub_Title = null;
        if (!object.isNull("Action"))
            Action = object.optString("Action");
        else
            Action = null;
        Thumbnail = object.optString("Thumbnail");
        Thumbnail_Type = object.optString("Thumbnail_Type");
        Thumbnail_Enabled = object.optBoolean("Thumbnail_Enabled");
    }

    public static ArrayList<ItemDetail> fromJson(JSONArray jsonObjects) {
        ArrayList<ItemDetail> itemDetails = new ArrayList<ItemDetail>();

        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                itemDetails.add(new ItemDetail(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return itemDetails;
    }
}
