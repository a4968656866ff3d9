/*
 * Maps a type and extension pair from JSON and builds a list from a JSON array. It also flattens a
 * list of these pairs into an array of extension strings.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Extension {
    public String Type;
    public String Extension;

    public Extension(JSONObject jsonObject){
        Type = jsonObject.optString("Type");
        Extension = jsonObject.optString("Extension");
    }

    /**
     * Copies each item's Extension, in list order, into an array sized to the list. Two items give
     * a two-element array, and an empty list gives an empty one.
     */
    public static String[] GetExtensionsArray(List<Extension> ext){
        String[] x = new String[ext.size()];

        int i=0;
        for(Extension e:ext){
            x[i] = e.Extension;
            i++;
        }

        return x;
    }

    public static ArrayList<Extension> fromJson(JSONArray jsonObjects) {
        ArrayList<Extension> extensions = new ArrayList<Extension>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                extensions.add(new Extension(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return extensions;
    }

}
