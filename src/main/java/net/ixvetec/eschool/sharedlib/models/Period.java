/*
 * Period entry with an id, a sort value and a name, read with optX defaults. fromJson maps an
 * array to a list.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Period {


    public int FK_Period_ID;
    public int Period_Sort;
    public String Period_Name;

    public Period() {
    }

    public Period(JSONObject object) {

        this.FK_Period_ID = object.optInt("FK_Period_ID");
        this.Period_Sort = object.optInt("Period_Sort");
        this.Period_Name = object.optString("Period_Name");

    }

    /**
     * Elements that are not JSON objects are logged and skipped; an empty array gives an empty
     * list.
     */
    public static ArrayList<Period> fromJson(JSONArray jsonObjects) {
        ArrayList<Period> Periods = new ArrayList<Period>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                Periods.add(new Period (jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return Periods;
    }

}
