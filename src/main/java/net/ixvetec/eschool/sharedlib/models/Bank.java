/*
 * Maps a bank's name and id from JSON and builds a list from a JSON array. A missing key gives ""
 * or 0, and array elements that are not objects are logged and skipped.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bank {
    public String name;
    public int id;

    public Bank(JSONObject jsonObject){
        this.name = jsonObject.optString("bankName");
        this.id = jsonObject.optInt("bankId");
    }

    public static ArrayList<Bank> fromJson(JSONArray jsonObjects) {
        ArrayList<Bank> banks = new ArrayList<Bank>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                banks.add(new Bank(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return banks;
    }
}
