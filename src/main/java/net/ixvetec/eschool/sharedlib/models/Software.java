/*
 * Maps software records from JSON, each with three name strings and an id, into Software objects.
 * Missing keys become empty strings or 0.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Software {
    public String Software_Name;
    public String Software_Name_En;
    public String Software_Name_Ar;
    public int PK_Software_ID;

    public Software(JSONObject object) {
        Software_Name = object.optString("Software_Name");
        Software_Name_En = object.optString("Software_Name_En");
        Software_Name_Ar = object.optString("Software_Name_Ar");
        PK_Software_ID = object.optInt("PK_Software_ID");
    }

    public static ArrayList<Software> fromJson(JSONArray jsonObjects) {
        ArrayList<Software> softwareList = new ArrayList<Software>();
        // Each element that is not a JSON object is logged and skipped. A null array throws before
        // the loop.
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                softwareList.add(new Software(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return softwareList;
    }
}
