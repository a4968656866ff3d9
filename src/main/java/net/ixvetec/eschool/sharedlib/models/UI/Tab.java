/*
 * Holds a UI tab's id, title, icon class and badge count, built either from given values or from a
 * JSON object, with fromJson converting an array of such objects.
 */
package net.ixvetec.eschool.sharedlib.models.UI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab {
    public String id;
    public String title;
    public String iconClass;
    public int badgeCount;
    public Tab(String id,String title,String iconClass, int badgeCount){
        this.id = id;
        this.title = title;
        this.iconClass = iconClass;
        this.badgeCount = badgeCount;
    }
    public Tab(JSONObject jsonObject){
        // The id comes from the "FK_Subject_ID" key, not from "id"; absent string keys give an
        // empty string, and a missing badgeCount gives 0.
        this.id = jsonObject.optString("FK_Subject_ID");
        this.title = jsonObject.optString("title");
        this.iconClass = jsonObject.optString("iconClass");
        this.badgeCount = jsonObject.optInt("badgeCount");
    }

    public static ArrayList<Tab> fromJson(JSONArray array){
        ArrayList<Tab> tabs = new ArrayList<>();
        // Elements that fail getJSONObject are printed and skipped; the other tabs keep their
        // array order.
        for(int i = 0; i < array.length(); i ++){
            try {
                tabs.add(new Tab(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tabs;
    }
}
