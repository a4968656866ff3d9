/*
 * Parses job title entries, each an id and a name, from a JSON array. Elements that are not
 * objects are logged and skipped.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobTitle {
    public int id;
    public String name;
    /**
     * The constructor never sets this, so it stays null unless a caller assigns it.
     */
    public String job_type_id;

    public JobTitle(JSONObject object) {
        // Reads the "jobTitleName" and "jobTitleId" keys; a missing key gives an empty name or id
        // 0.
        name = object.optString("jobTitleName");
        id = object.optInt("jobTitleId");
    }

    public static ArrayList<JobTitle> fromJson(JSONArray jsonObjects) {
        ArrayList<JobTitle> jobTitles = new ArrayList<JobTitle>();

        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                jobTitles.add(new JobTitle(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jobTitles;
    }
}
