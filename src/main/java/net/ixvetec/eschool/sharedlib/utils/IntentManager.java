/*
 * Builds Android intents for the app's outward actions and in-app screens: store pages, uninstall,
 * browser, sharing, email, SMS, phone calls, maps, camera capture and opening files. Some methods
 * start the activity themselves from the given Context, and others only return the Intent so the
 * caller, or a notification's PendingIntent, can launch it later. Model objects cross to in-app
 * activities either as Gson JSON strings or as plain extras under fixed string keys. File-based
 * intents get content Uris from FileUtil.GetFileUri together with a read-permission grant.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.activities.AccountInfoActivity;
import net.ixvetec.eschool.sharedlib.activities.ActiveUserDevicesActivity;
import net.ixvetec.eschool.sharedlib.activities.ContactSupportActivity;
import net.ixvetec.eschool.sharedlib.activities.ImagesPreviewActivity;
import net.ixvetec.eschool.sharedlib.activities.MarksByPeriodActivity;
import net.ixvetec.eschool.sharedlib.activities.MarksBySubjectActivity;
import net.ixvetec.eschool.sharedlib.activities.PrivacyPolicy;
import net.ixvetec.eschool.sharedlib.activities.SettingsActivity;
import net.ixvetec.eschool.sharedlib.activities.TermsAndConditions;
import net.ixvetec.eschool.sharedlib.activities.UnderMaintenanceActivity;
import net.ixvetec.eschool.sharedlib.activities.UpdatePasswordActivity;
import net.ixvetec.eschool.sharedlib.activities.VersionOutOfDateActivity;
import net.ixvetec.eschool.sharedlib.activities.messaging.CopyToClipboardActivity;
import net.ixvetec.eschool.sharedlib.models.CapturedImage;
import net.ixvetec.eschool.sharedlib.models.Period;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.models.Subject;

public class IntentManager {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent be launched from a non-activity context, such as the
     * PendingIntent action that NotificationsManager builds from it.
     */
    public static Intent getInstallIntent(String packageAndroid) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageAndroid));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * ACTION_DELETE with a "package:" Uri asks the system to uninstall that package, e.g.
     * "package:com.example.app"; the user still confirms.
     */
    public static Intent getRemoveIntent(String packageAndroid) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageAndroid));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getInternetBrowserIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Only builds the share intent and does not start it; text notifications wrap it in a
     * PendingIntent.
     */
    public static Intent getShareTextWithSubjectIntent(String subject, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        return sendIntent;
    }

    /**
     * Wrapping in a chooser shows the app picker every time rather than reusing a remembered
     * default share target.
     */
    public static void shareTextWithIntent(Context context, final String message) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
    }

    /**
     * Puts the file's content Uri from the app's FileProvider in EXTRA_STREAM, readable by the
     * target. The file is looked up under the app's private files directory.
     */
    public static Intent shareImageAsBinary(Context context, String fileName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type lets share targets that accept images match this intent.
        shareIntent.setType("image/jpg");
        File filePath = new File(context.getFilesDir(), fileName);
        Uri fileUri = FileUtil.GetFileUri(filePath, context);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        return shareIntent;
    }

    public static void shareApplication(Context context, String message) {
        // The subject is the app label resolved from labelRes, so the application label must be
        // declared as a string resource for this lookup to find it.
        final String subject = context.getString(context.getApplicationInfo().labelRes);
        final String appPackageName = context.getPackageName();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        final String storeUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
        intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + storeUrl);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.action_share)));
    }

    public static void openStorePage(Context context) {
        final String appPackageName = context.getPackageName();
        try {
            // Tries the store app's market: scheme first.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            // With no app to handle market:, the same page is opened over the web instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public static void applicationSettings(Context context, String buildVersion) {
        Intent myIntent = new Intent(context, SettingsActivity.class);
        // Extra keys are plain strings; any rename must be matched where the settings screen reads
        // them.
        myIntent.putExtra("Build_Version", buildVersion);
        context.startActivity(myIntent);
    }

    public static void sendEmail_Support(Context context, int softwareId) {
        Intent myIntent = new Intent(context, ContactSupportActivity.class);
        // "Software_ID" is also the key used by privacyPolicy and termsAndConditions, while the
        // version screens below use "softwareId".
        myIntent.putExtra("Software_ID", softwareId);
        context.startActivity(myIntent);
    }

    public static void privacyPolicy(Context context, int softwareId) {
        Intent myIntent = new Intent(context,PrivacyPolicy.class);
        myIntent.putExtra("Software_ID", softwareId);
        context.startActivity(myIntent);
    }

    public static void termsAndConditions(Context context, int softwareId) {
        Intent myIntent = new Intent(context,TermsAndConditions.class);
        myIntent.putExtra("Software_ID", softwareId);
        context.startActivity(myIntent);
    }

    public static void accountInfo(Context context) {
        context.startActivity(new Intent(context, AccountInfoActivity.class));
    }

    public static void changePassword(Context context) {
        context.startActivity(new Intent(context, UpdatePasswordActivity.class));
    }

    /**
     * Returns the intent unstarted so a notification action can fire it later; the text rides in
     * EXTRA_TEXT.
     */
    public static Intent copyTextToClipboard(Context context, String text) {
        Intent intent = new Intent(context, CopyToClipboardActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
    public static void activeUserDevices(Context context) {
        context.startActivity(new Intent(context, ActiveUserDevicesActivity.class));
    }

    public static void MarksByPeriod(Context context, Student student, Period period) {
        Intent intent = new Intent(context, MarksByPeriodActivity.class);
        // The models are passed as JSON strings, so the receiving screen must parse them back with
        // matching field names; each call serialises with a fresh Gson.
        intent.putExtra("StudentJsonObject", new Gson().toJson(student));
        intent.putExtra("PeriodJsonObject", new Gson().toJson(period));
        context.startActivity(intent);
    }

    public static void MarksBySubject(Context context, Student student, Subject subject) {
        Intent intent = new Intent(context, MarksBySubjectActivity.class);
        intent.putExtra("StudentJsonObject", new Gson().toJson(student));
        intent.putExtra("SubjectJsonObject", new Gson().toJson(subject));
        context.startActivity(intent);
    }

    public static void VersionOutOfDate(Context context, int softwareId) {
        Intent intent = new Intent(context, VersionOutOfDateActivity.class);
        // The key here is "softwareId", not the "Software_ID" used by the settings-area screens.
        intent.putExtra("softwareId", softwareId);
        context.startActivity(intent);
    }

    public static void VersionUnderMaintenance(Context context, int softwareId) {
        Intent intent = new Intent(context, UnderMaintenanceActivity.class);
        intent.putExtra("softwareId", softwareId);
        context.startActivity(intent);
    }

    /**
     * The number is kept as text, so leading zeros and a "+" prefix stay. ACTION_CALL dials directly
     * and needs the call permission at runtime.
     */
    public static void callPhone(Context context, String phoneNumber) {
        final Intent intent = new Intent(Intent.ACTION_CALL);
        // The number goes in unchanged, e.g. "+44123" becomes "tel:+44123".
        intent.setData(Uri.parse(String.format("tel:%s",phoneNumber)));
        context.startActivity(intent);
    }

    public static void sendEmail_Native(Context context, String to, String copyTo, String subject, String message) {
        String mailtoUri = "mailto:" + to +
                "?cc=" + copyTo +
                "&subject=" + Uri.encode(subject) +
                "&body=" + Uri.encode(message);

        // ACTION_SENDTO with mailto: data narrows the handlers to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(mailtoUri));

        try {
            context.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            // no mail application available; ignored
        }
    }

    public static Intent sendEmail_Others(String to, String subject, String message) {
        // Same mailto form as sendEmail_Native but with no cc, and the intent is returned
        // unstarted, so the caller handles a missing mail app.
        Uri uri = Uri.parse(String.format("mailto:%s?subject=%s&body=%s",to,Uri.encode(subject), Uri.encode(message)));
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(uri);
        return i;
    }

    public static Intent imagePreviewer(Context context, List<String> images, int parentRecordId){
        // The array is sized to the list, so toArray fills it and returns that same array for the
        // String[] extra.
        String [] arr = new String[images.size()];

        Intent intent = new Intent(context, ImagesPreviewActivity.class);
        intent.putExtra("imagesPathsArray", images.toArray(arr));
        intent.putExtra("parentRecordId", parentRecordId);
        return intent;
    }

    public static Intent sendSms(String phoneNumber, String message){
        Uri uri = Uri.parse("tel:" + phoneNumber);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // The recipient and the text travel in the "address" and "sms_body" extras; the intent is
        // returned for the caller to start.
        it.putExtra("address", String.format("%s", phoneNumber));
        it.putExtra("sms_body", message);
        it.setType("vnd.android-dir/mms-sms");
        return it;
    }

    public static Intent googleMaps(String lat, String lon, String zoom) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);

        // lat and lon are inserted as given. For example, "51.5", "-0.12" and zoom "10" give
        // "geo:51.5,-0.12?z=10"; a null zoom leaves off the query.
        String uri = String.format("geo:%s,%s", lat, lon);
        if(zoom!=null){
            uri += String.format("?z=%s", zoom);
        }
        Uri geoUri = Uri.parse(uri);
        i.setData(geoUri);
        return i;
    }

    /**
     * The result is usable only when status is 1: then intent is set and photoPath/photoUri name
     * the placeholder file that the camera writes to via EXTRA_OUTPUT. Each failure sets status to
     * 0 and leaves intent unset, so callers must check status before launching.
     */
    public static CapturedImage captureImage(Context context) {
        CapturedImage capturedImage = new CapturedImage();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Status starts optimistic and each failure branch lowers it to 0.
        capturedImage.status = 1;
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = PicManipulationUtility.createPlaceHolderImageFile();
                capturedImage.photoPath = photoFile.getAbsolutePath();
                capturedImage.photoUri = FileUtil.GetFileUri(photoFile, context);
            } catch (IOException ex) {
                capturedImage.status = 0;
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImage.photoUri);
                capturedImage.intent = intent;
            }
            else{
                capturedImage.status = 0;
            }
        }
        else{
            capturedImage.status = 0;
        }
        return capturedImage;
    }

    public static void OpenFile(Context context, File file) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // No MIME type is set, so the chooser lists apps by the content Uri alone; the read grant
        // lets the chosen app open it.
        intent.setData(FileUtil.GetFileUri(file, context));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Choose an application to open with:"));
    }
}
