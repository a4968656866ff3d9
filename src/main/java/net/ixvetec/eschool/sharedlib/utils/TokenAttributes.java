/*
 * Reads and writes the signed-in user's session attributes in the app's default SharedPreferences,
 * and keeps them in step with the server. TokenAttributesManager.Save fills the preferences from a
 * server reply. The getters here read single keys back, each with its own fallback default. The
 * role checks parse the stored role list again on every call. refreshTokenAttributes posts to the
 * server and passes a Status 1 reply to Save, and InsertParentDefaultEmail uses it to reload the
 * values after a change. The FCM token and the software version are each sent by their own
 * background post, which repeats itself when the server answers Status -1.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.Role;
import net.ixvetec.eschool.sharedlib.models.Token;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenAttributes {

    /**
     * Uses the application context, so the same default preferences file is returned whatever
     * Activity or other Context is passed in.
     */
    public static SharedPreferences TokenAttributeSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static Map<String, ?> getAllAttributes(Context context){
        return TokenAttributes.TokenAttributeSharedPreferences(context).getAll();
    }

    /**
     * Wipes every key in the default preferences, not only the token attributes. This also removes
     * the id kept by Uuid, so Uuid.get makes a new one on its next call. apply writes to disk in
     * the background.
     */
    public static void Clear(Context context) {
        SharedPreferences.Editor editor = TokenAttributeSharedPreferences(context).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * commit writes synchronously and returns whether the write succeeded. Any exception becomes
     * false instead of reaching the caller.
     */
    public static boolean setFcmToken(Context context, String fcmToken){

        try {
            SharedPreferences.Editor editor = TokenAttributeSharedPreferences(context).edit();
            editor.putString(Token.Attributes.fcmToken, fcmToken);
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean setSoftwareId(Context context, int softwareId){

        try {
            SharedPreferences.Editor editor = TokenAttributeSharedPreferences(context).edit();
            editor.putInt(Token.Attributes.softwareId, softwareId);
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Flags are stored as ints by Save, which also turns a string "1" into the int 1. A missing
     * key reads as 0 and so as false. A JSON boolean is not stored by Save at all.
     */
    public static boolean isPartnerEmployeeParent(Context context) {
        return 1 == TokenAttributeSharedPreferences(context).getInt(Token.Attributes.isPartnerEmployeeParent, 0);
    }

    public static boolean isEmployeeParent(Context context) {
        return 1 == TokenAttributeSharedPreferences(context).getInt(Token.Attributes.isEmployeeParent, 0);
    }

    public static boolean isEmployeeChild(Context context) {
        return 1 == TokenAttributeSharedPreferences(context).getInt(Token.Attributes.isEmployeeChild, 0);
    }

    /**
     * Returns -1 when no software id has been stored.
     */
    public static int getSoftwareId(Context context) {

        return TokenAttributeSharedPreferences(context).getInt(Token.Attributes.softwareId, -1);
    }

    public static String getUserEmail(Context context) {

        return TokenAttributeSharedPreferences(context).getString(Token.Attributes.userEmail, "");
    }

    public static int getMaritalStatusId(Context context) {

        return TokenAttributeSharedPreferences(context).getInt(Token.Attributes.maritalStatusId, 0);
    }

    public static int getSchoolYearId(Context context) {

        return TokenAttributeSharedPreferences(context).getInt(Token.Attributes.schoolYearId, -1);
    }

    public static int getUserId(Context context) {

        return TokenAttributeSharedPreferences(context).getInt(Token.Attributes.userId, 0);
    }

    public static int getRecordId(Context context) {

        return TokenAttributeSharedPreferences(context).getInt(Token.Attributes.recordId, 0);
    }

    /**
     * Defaults to "0" rather than an empty string. Save skips this key in the server reply and
     * sets it through setFcmToken once Firebase answers.
     */
    public static String getFcmToken(Context context) {

        return TokenAttributeSharedPreferences(context).getString(Token.Attributes.fcmToken, "0");
    }

    /**
     * The session token is kept under Token.TokenKey and is written by Save from the reply's
     * "Token" field. It is empty when absent.
     */
    public static String getToken(Context context) {

        return TokenAttributeSharedPreferences(context).getString(Token.TokenKey, "");
    }

    public static String getUserName(Context context) {

        return TokenAttributeSharedPreferences(context).getString(Token.Attributes.userName, "");
    }

    /**
     * Picks the stored name by the default locale, which LocaleHelper sets to the UI language;
     * any language other than "en" gets the Arabic name.
     */
    public static String getDisplayName(Context context) {

        if(isEnglishLanguage()) {
            return TokenAttributeSharedPreferences(context).getString(Token.Attributes.displayNameEn, "");
        } else {
            return TokenAttributeSharedPreferences(context).getString(Token.Attributes.displayNameAr, "");
        }
    }
    public static String getDisplayNameEn(Context context) {

        return TokenAttributeSharedPreferences(context).getString(Token.Attributes.displayNameEn, "");

    }

    public static String getDisplayNameAr(Context context) {

        return TokenAttributeSharedPreferences(context).getString(Token.Attributes.displayNameAr, "");

    }


    /**
     * Reads the same key as getUserEmail.
     */
    public static String getUserDefaultEmail(Context context) {

        return TokenAttributeSharedPreferences(context).getString(Token.Attributes.userEmail, "");

    }

    public static boolean isErp(Context context) {

        return getSoftwareId(context) == Api.software.Erp_Android;
    }

    public static boolean isEschool(Context context) {

        return getSoftwareId(context) == Api.software.Eschool_Android;
    }

    /**
     * Compares only the language part of the default locale, so "en-GB" and "en-US" both count as
     * English.
     */
    public static boolean isEnglishLanguage(){
        return Locale.getDefault().getLanguage().equals("en");
    }

    /**
     * Reads and parses the stored roles again on every call. An absent or unparsable list gives an
     * empty list, so the result is false.
     */
    public static boolean hasRole(Context context, int roleId){

        ArrayList<Role> roles = TokenAttributes.UserRolesFromSharedPreferences(context);

        for(Role role : roles){
            if(role.FK_Role_ID == roleId){
                return true;
            }
        }
        return false;
    }

    public static boolean hasTeachingRole(Context context){

        ArrayList<Role> roles = TokenAttributes.UserRolesFromSharedPreferences(context);

        for(Role role : roles){
            // Matches when any one role equals Api.userRoles.HODs, Teachers or Principals.
            if(role.FK_Role_ID == Api.userRoles.HODs || role.FK_Role_ID == Api.userRoles.Teachers || role.FK_Role_ID == Api.userRoles.Principals){
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every stored entry for the key "User_Roles", whose value is read as a JSON array
     * string and converted by Role.fromJson. A JSONException is only logged, and the empty list is
     * returned.
     */
    private static ArrayList<Role> UserRolesFromSharedPreferences(Context context) {

        Map<String, ?> allEntries = TokenAttributes.TokenAttributeSharedPreferences(context).getAll();
        ArrayList<Role> roles = new ArrayList<>();

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String key = entry.getKey();

            if (key.equals("User_Roles")) {

                try {
                    JSONArray array = new JSONArray((String)entry.getValue());
                    roles = Role.fromJson(array);
                }
                catch (JSONException err) {
                    err.printStackTrace();
                }
            }
        }
        return roles;

    }

    /**
     * Posts with no parameters and no progress dialog. On Status 1 the reply overwrites the
     * preferences through Save. softwareVersion is null there, so no version update is posted.
     * Failures are ignored.
     */
    public static void refreshTokenAttributes(final Context context) {

        //TODO: check if access token needed!
        HashMap<String, String> params = new HashMap<>();

        VolleyRequest.VolleyCallback callbackAttributes = new VolleyRequest.VolleyCallback(){
            @Override
            public void onStatusSuccess(JSONObject result) {
                TokenAttributesManager.Save(result, context, null);
            }
            @Override
            public void onStatusFail(JSONObject error){
                //todo: handle error in callers?
            }
        };
        VolleyRequest.getJsonResponse(callbackAttributes, Request.Method.POST, Api.eschool_schoolWebsiteApi.GetTokenAttributes, params, context, false, null);
    }

    /**
     * Shows an email input dialog. Confirming sends the typed address as the parent's main
     * contact.
     */
    public static void PromptUserForNewDefaultEmail(final Context context){
        // alwaysCallInputCallback makes onInput run on every text change. This is what keeps the
        // confirm button enabled only while Validation.isEmailAddress accepts the text. The false
        // argument disallows empty input.
        new MaterialDialog.Builder(context)
                .title(R.string.no_default_email)
                .content(R.string.default_mail_not_found)
                .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.update_default_mail)
                .alwaysCallInputCallback()
                .input(context.getResources().getString(R.string.email),
                        null,
                        false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                if(Validation.isEmailAddress(input.toString(), true, context)) {
                                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                                } else {
                                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                                }
                            }
                        }).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        EditText emailView = dialog.getInputEditText();
                        String newEmail = emailView.getText().toString();
                        InsertParentDefaultEmail(context, newEmail);

                    }
                })
                .show();
    }

    /**
     * Posts a single contact for the parent whose id comes from getRecordId, which is 0 when none
     * is stored. The contactsJson parameter is built as
     * {"Contacts":[{"PK_Contact_ID":0,"FK_Contact_Type_ID":3,"Contact":<typed
     * text>,"Is_Main":true}]}.
     */
    private static void InsertParentDefaultEmail(final Context context, String email) {

        final String url = Api.eschoolApi.InsertParentContacts;
        Map<String, String> params = new HashMap<>();
        params.put("parentId", String.format("%s", TokenAttributes.getRecordId(context)));

        try {
            JSONArray contacts = new JSONArray();
            JSONObject contact = new JSONObject();

            contact.put("PK_Contact_ID", 0);
            contact.put("FK_Contact_Type_ID", 3);
            contact.put("Contact", email);
            contact.put("Is_Main", true);

            contacts.put(contact);

            JSONObject body = new JSONObject();
            body.put("Contacts", contacts);

            params.put("contactsJson", body.toString());

        }catch (JSONException err) {
            // If building the JSON throws, the request is still sent, only without contactsJson.
            err.printStackTrace();
        }
        final VolleyRequest.VolleyCallback insertContactCallback = new VolleyRequest.VolleyCallback() {
            @Override
            public void onStatusSuccess(JSONObject result) {

                //Update sharedpreferences
                Alerts.DefaultEmailUpdated(context, null);
                // Fetches the attributes again, so the stored values match the server after the
                // insert.
                TokenAttributes.refreshTokenAttributes(context);
            }
            @Override
            public void onStatusFail(JSONObject error){

                // Only Status -1 raises an alert. A reply without Status reads as 100 here and
                // stays silent, as do the -500 and -501 codes that VolleyRequest creates.
                if(error.optInt("Status", 100)  == -1) {
                    Alerts.ErrorLoadingData(context, null);
                }
            }
        };
        VolleyRequest.backgroundRequest(insertContactCallback, Request.Method.POST, url, params);
    }

    /**
     * Sends the FCM token in the background. When the reply carries Status -1, the method calls
     * itself again 5000 ms later with the same token, and there is no limit on attempts. Success
     * and every other failure end the chain.
     */
    public static void updateDatabaseFcmToken(final String fcmToken){
        final String url = Api.erp_schoolWebsiteApi.UpdateFcmTokenOfTokenAttributes;

        VolleyRequest.VolleyCallback callback = new VolleyRequest.VolleyCallback(){

            @Override
            public void onStatusSuccess(JSONObject result) {
            }

            @Override
            public void onStatusFail(JSONObject error) {

                // The -500 from a network error and the -501 from an unparsable reply are not
                // repeated, since only a server-sent -1 matches.
                if (error.optInt("Status", 100) == -1) {
                    // Retry after a delay
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    updateDatabaseFcmToken(fcmToken);
                                }
                            },
                            5000);
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("fcmToken", fcmToken);
        VolleyRequest.backgroundRequest(callback, Request.Method.POST, url, params);
    }

    /**
     * Follows the same pattern as updateDatabaseFcmToken, but for the software version and against
     * the eschool school-website API.
     */
    public static void updateDatabaseSoftwareVersion(final String softwareVersion){
        final String url = Api.eschool_schoolWebsiteApi.UpdateSoftwareVersionOfTokenAttributes;

        VolleyRequest.VolleyCallback callback = new VolleyRequest.VolleyCallback(){

            @Override
            public void onStatusSuccess(JSONObject result) {
            }

            @Override
            public void onStatusFail(JSONObject error) {

                if (error.optInt("Status", 100) == -1) {
                    // Retry after a delay
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    updateDatabaseSoftwareVersion(softwareVersion);
                                }
                            },
                            5000);
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("softwareVersion", softwareVersion);
        VolleyRequest.backgroundRequest(callback, Request.Method.POST, url, params);
    }
}
