package net.ixvetec.eschool.sharedlib.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

public class DownloadUtil {

    /**
     * Queues the URL with the system DownloadManager into the public Downloads folder and returns
     * the download id, which ACTION_DOWNLOAD_COMPLETE reports when it finishes.
     */
    public static long DownloadFileFromUrl(Context context, String url) {
        String fileName = URLUtil.guessFileName(url, null, null);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager.enqueue(request);
    }
}
