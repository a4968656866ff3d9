/*
 * Contact entry of a parent parsed from JSON with optX calls, so missing keys become empty strings
 * or 0. fromJson maps an array to a list.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentContact {

    public String contact_type_name;
    public String contact_id;
    public int contact_type_id;
    public String contact;
    public String table_id;
    public String record_id;
    public String contact_description;

    public ParentContact(){}

    public ParentContact(JSONObject object){
        this.contact_type_name = object.optString("Contact_Type_Name");
        // The ids are kept as strings through optString, so numeric JSON values arrive as their
        // text form.
        this.contact_id = object.optString("PK_Contact_ID");
        this.contact_type_id = object.optInt("FK_Contact_Type_ID");
        this.contact = object.optString("Contact");
        this.table_id = object.optString("FK_Table_ID");
        this.record_id = object.optString("FK_Record_ID");
        this.contact_description = object.optString("Contact_Description");

    }

    /**
     * Elements that are not JSON objects are logged and skipped, so the list can be shorter than
     * the array.
     */
    public static ArrayList<ParentContact> fromJson(JSONArray jsonObjects) {
        ArrayList<ParentContact> contact = new ArrayList<ParentContact>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                contact.add(new ParentContact(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contact;
    }
}
