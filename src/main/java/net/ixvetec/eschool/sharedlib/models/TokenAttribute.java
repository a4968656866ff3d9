/*
 * Parses name/value pairs of token attributes from JSON, keeping both as strings, and fromJson
 * turns an array of such objects into a list, dropping elements that are not objects.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenAttribute {
    public String User_Token_Attribute_Name;
    public String User_Token_Attribute_Value;

    /**
     * An absent name or value becomes an empty string, so an entry with an empty name can appear
     * in the list.
     */
    public TokenAttribute(JSONObject jsonObject)
    {
        User_Token_Attribute_Name = jsonObject.optString("User_Token_Attribute_Name");
        User_Token_Attribute_Value = jsonObject.optString("User_Token_Attribute_Value");
    }

    public static ArrayList<TokenAttribute> fromJson(JSONArray jsonObjects) {
        ArrayList<TokenAttribute> attributes = new ArrayList<TokenAttribute>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                attributes.add(new TokenAttribute(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return attributes;
    }
}
