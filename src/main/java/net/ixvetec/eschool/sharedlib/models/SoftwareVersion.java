/*
 * Maps software version records from JSON and folds major, minor and patch into one comparable
 * integer. The JSON constructor reads each key with opt methods, so missing numbers are 0 and
 * Is_Under_Maintenance is false. The no-argument constructor leaves every field at its default.
 */
package net.ixvetec.eschool.sharedlib.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftwareVersion {
    public String Version_Description;
    public String Version_Description_AR;
    public String Version_Description_EN;
    public String Version_Release_Date;
    public String Version_Release_Date_raw;
    public int Version_Major;
    public int Version_Minor;
    public int Version_Patch;
    public int PK_Software_Version_ID;
    public int FK_Software_ID;
    public boolean Is_Under_Maintenance;

    public SoftwareVersion() {
    }

    public SoftwareVersion(JSONObject object) {
        Version_Description_EN = object.optString("Version_Description_EN");
        Version_Description_AR = object.optString("Version_Description_AR");
        Version_Release_Date = object.optString("Version_Release_Date");
        Version_Release_Date_raw = object.optString("Version_Release_Date_raw");
        Version_Description = object.optString("Version_Description");
        PK_Software_Version_ID = object.optInt("PK_Software_Version_ID");
        FK_Software_ID = object.optInt("FK_Software_ID");
        Version_Major = object.optInt("Version_Major");
        Version_Minor = object.optInt("Version_Minor");
        Version_Patch = object.optInt("Version_Patch");
        Is_Under_Maintenance = object.optBoolean("Is_Under_Maintenance");
    }
    /**
     * Major counts in millions, minor in ten-thousands and patch in hundreds, so 2.5.3 gives
     * 2,050,300 and the last two digits are always 0. Ordering between versions holds only while
     * minor and patch stay below 100.
     */
    public int GetVersionCode(){
        return (this.Version_Major * 1000000) + (this.Version_Minor * 10000) + (this.Version_Patch * 100);
    }
    public static ArrayList<SoftwareVersion> fromJson(JSONArray jsonObjects) {
        ArrayList<SoftwareVersion> versions = new ArrayList<SoftwareVersion>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                versions.add(new SoftwareVersion(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return versions;
    }
}
