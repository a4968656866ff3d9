/*
 * Plain holder for a captured photo's intent, Uri, file path and status, with no logic of its own.
 */
package net.ixvetec.eschool.sharedlib.models;

import android.content.Intent;
import android.net.Uri;

public class CapturedImage {
    public Intent intent;
    public Uri photoUri;
    public String photoPath;
    public int status;
}
