/*
 * Maps a contact type's name, id and data type from JSON and builds a list from a JSON array,
 * skipping elements that are not objects.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactType {
    public String name;
    public int id;
    public String dataType;

    public ContactType(JSONObject jsonObject){
        this.name = jsonObject.optString("contactTypeName");
        this.id = jsonObject.optInt("contactTypeId");
        // Kept as the raw text sent; nothing here checks it against known types, and a missing key
        // gives "".
        this.dataType = jsonObject.optString("dataType");
    }

    public static ArrayList<ContactType> fromJson(JSONArray jsonObjects) {
        ArrayList<ContactType> contactTypes = new ArrayList<ContactType>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                contactTypes.add(new ContactType(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contactTypes;
    }


}
