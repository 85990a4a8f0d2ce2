/*
 * Handles a download request from a WebView. It logs the request and makes sure storage permission
 * is in place. It then builds a DownloadDialog for the URL and passes the URL, user agent,
 * Content-Disposition, MIME type and dialog to DownloadStarter. The content length is only logged.
 */
package com.norberen.downloader.download;

import android.support.v4.app.FragmentActivity;
import android.webkit.DownloadListener;
import android.widget.Toast;

import util.log.AppLog;
import com.norberen.downloader.download2.DownloadStarter;
import com.norberen.downloader.storage.StoragePermission;
import com.norberen.downloader.ui.DownloadDialog;
import com.troypoint.downloader.R;

public class DownloadStartListener implements DownloadListener {

    /**
     * Host activity, used for the permission request, the dialog and the toast.
     */
    private FragmentActivity activity;

    public DownloadStartListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(
            final String url,
            final String userAgent,
            final String contentDisposition,
            final String mimetype,
            final long contentLength) {
        AppLog.debug("WebView requesting download: " + mimetype + ": " + url + ", " + contentLength + " Bytes");
        AppLog.debug("User-Agent: " + userAgent);

        // Can only start download if storage permission is granted
        if(StoragePermission.requestStoragePermission(activity, new StoragePermission.PermissionCallback() {
            @Override
            public void onGranted() {
                DownloadDialog dialog = DownloadDialog.newInstance(activity, url, null);
                // A null dialog means nothing is started; the same check guards the immediate
                // path.
                if (dialog == null) {
                    return;
                }
                DownloadStarter.startDownload(activity, url, userAgent, contentDisposition, mimetype, dialog);
            }
            @Override
            public void onDenied() {
                Toast.makeText(activity, R.string.toast_download_storagepermission_required, Toast.LENGTH_SHORT).show();
            }
        })) {
            DownloadDialog dialog = DownloadDialog.newInstance(activity, url, null);
            if (dialog == null) {
                return;
            }
            DownloadStarter.startDownload(activity, url, userAgent, contentDisposition, mimetype, dialog);
        }
    }
}
