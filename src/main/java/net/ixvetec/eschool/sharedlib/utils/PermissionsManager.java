package net.ixvetec.eschool.sharedlib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * The request code 1 identifies this prompt in the activity's onRequestPermissionsResult.
 */
public class PermissionsManager {
    /**
     * Request code for external storage permissions
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Defining required app permissions
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };


    /**
     * Checks if the app has storage read/write and camera permissions
     * <p>
     * If any of them is missing then the user will be prompted to grant permissions
     *
     * @param activity An activity
     */
    public static void verifyPermissions(Activity activity) {
        // All three are requested together if any one is missing, so already granted ones are
        // asked again harmlessly.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission_read = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission_camera = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (permission != PackageManager.PERMISSION_GRANTED ||
                permission_read!= PackageManager.PERMISSION_GRANTED ||
                permission_camera!= PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_EXTERNAL_STORAGE);
        }

    }
}
