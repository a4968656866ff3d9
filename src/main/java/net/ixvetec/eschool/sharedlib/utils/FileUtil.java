/*
 * Static helpers for picked and attached files: a content Uri for sharing, size checks against a
 * per-file and a total limit, resolving a media Uri to a path, Base64 encoding for upload,
 * readable sizes and cache clearing. The methods share only the two size constants. Size checks,
 * encoding and formatting all read File.length(), which is 0 for a missing file.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

public class FileUtil {

    /**
     * Limits for one attachment and for all attachments of one message together.
     */
    public static final long MAX_FILE_SIZE = 5 * 1024 * 1024;
    public static final long MAX_TOTAL_SIZE = 10 * 1024 * 1024;

    /**
     * The authority must match the FileProvider declared in the manifest.
     */
    public static Uri GetFileUri(File file, Context context) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for that provider.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Inclusive: a file of exactly 5,242,880 bytes passes.
     */
    public static boolean fileWithinAllowedSize(File file) {
        return file.length() <= MAX_FILE_SIZE;
    }

    public static boolean filesWithinAllowedSize(List<File> files) {
        // Summed in a long; an empty list totals 0 and passes.
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        return total <= MAX_TOTAL_SIZE;
    }

    /**
     * File path of a picked media Uri. A file Uri, or one the media store does not know, gives
     * the Uri's own path.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        // Kept as the result when the cursor has no rows.
        String path = uri.getPath();
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        }
        cursor.close();
        return path;
    }

    /**
     * The raw bytes in one Base64 line (NO_WRAP); an unreadable file gives "".
     */
    public static String fileToBase64String(File file) {
        // The buffer is sized once, from the length read at this point.
        byte[] bytes = new byte[(int) file.length()];
        try {
            InputStream input = new FileInputStream(file);
            int offset = 0;
            int count;
            // read may return fewer bytes than asked, so it loops until the buffer is full or the
            // stream ends.
            while (offset < bytes.length && (count = input.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += count;
            }
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String getB64StringFromFilePath(String filePath) {
        return fileToBase64String(new File(filePath));
    }

    /**
     * Size as text, e.g. "512 B", "1.5 KB", "3.2 MB".
     */
    public static String getFileSize(File file) {
        long size = file.length();
        // Sizes under 1024 bytes are shown as whole bytes with no decimals.
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // The unit guard stops at GB, so a huge size shows as many GB instead of indexing past the
        // array. Example: 3,355,443 bytes is 3276.8 KB, divided once more to 3.2 MB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // "#.#" drops a trailing zero, so 2048 bytes gives "2 KB" and 1536 gives "1.5 KB".
        return new DecimalFormat("#.#").format(value) + " " + units[unit];
    }

    /**
     * Empties the app's cache directory.
     */
    public static void deleteCache(Context context) {
        // listFiles gives null when the directory cannot be listed. Only the contents are removed;
        // the cache directory itself stays.
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursive(file);
            }
        }
    }

    private static void deleteRecursive(File file) {
        // Children go first because File.delete fails on a non-empty directory. For a plain file
        // listFiles gives null and the file is deleted directly. Failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
