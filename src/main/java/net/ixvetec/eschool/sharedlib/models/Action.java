/*
 * Maps a form entry from JSON onto short field names (PK_Form_ID becomes id, Form_Order becomes
 * sort_id, and so on) and builds a list from a JSON array. Missing keys give 0 or "".
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Action {
    public int id;
    public int sort_id;
    public String title;
    public String link;
    public String icon;
    public int type;
    public String color;
    public int Badge_Count;

    public Action(JSONObject jsonObject){
        this.id = jsonObject.optInt("PK_Form_ID");
        // Only holds the order value; the list from fromJson stays in array order and is not
        // sorted here.
        this.sort_id = jsonObject.optInt("Form_Order");
        this.title = jsonObject.optString("Form_Name");
        this.link = jsonObject.optString("Form_URL");
        this.icon = jsonObject.optString("Icon_Class_Name");
        this.type = jsonObject.optInt("FK_Form_Type_ID");
        this.color = jsonObject.optString("Icon_RGBA_Value");
        this.Badge_Count = jsonObject.optInt("Badge_Count");
    }

    public static ArrayList<Action> fromJson(JSONArray jsonObjects) {
        ArrayList<Action> actions = new ArrayList<Action>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                actions.add(new Action(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return actions;
    }
}
