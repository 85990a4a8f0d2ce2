/*
 * Tracks one download's state for the UI: a status code, byte counts, HTTP status, error code,
 * file URI and a random UUID that DownloadRegistry uses as its key. The code that runs the
 * transfer reports through setProgress, complete and setErrorCode. Each of these updates the
 * status and tells the listener, and cancel only marks the status. errorMessageResId turns an
 * error code into a string resource.
 */
package com.norberen.downloader.download;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import util.log.AppLog;
import com.norberen.downloader.storage.FileUtils;
import com.norberen.downloader.storage.NetworkUtils;
import com.norberen.downloader.storage.StoragePermission;
import com.norberen.downloader.storage.UrlValidator;
import com.troypoint.downloader.R;

import java.io.File;
import java.util.UUID;

public class DownloadTask {

    /**
     * Values set in this class: 1 on construction, 2 while progress arrives, 8 when complete, 16
     * after an error, and -1 when cancelled.
     */
    protected int status;

    protected int errorCode;
    protected int httpStatus;
    protected String url;
    protected DownloadTaskListener listener;
    protected long totalBytes;
    protected long downloadedBytes;
    protected Uri fileUri;
    protected String uuid;

    public DownloadTask(String url) {
        this.status = 1;
        this.httpStatus = 0;
        this.totalBytes = 0;
        this.downloadedBytes = 0;
        this.url = url;
        uuid = UUID.randomUUID().toString();
    }

    /**
     * HTTP 401/407, 403, 404 and 408 get their own messages, and any 5xx gets a server error. For
     * -98, and for 1000 while offline, downloadedBytes chooses between the lost-connection message
     * (some bytes arrived) and the no-connection message (none did). Any code not listed gives the
     * unknown-error message.
     */
    public static int errorMessageResId(int errorCode, long downloadedBytes, Activity context) {
        switch (errorCode) {
            case 401:
            case 407:
                return R.string.error_download_401;

            case 403:
                return R.string.error_download_403;

            case 404:
                return R.string.error_download_404;

            case 408:
                return R.string.error_download_408;

            default:
                if (errorCode >= 500 && errorCode < 600) {
                    return R.string.error_download_5xx_general_server_error;
                }
                switch (errorCode) {
                    case -99:
                        return R.string.error_download_unknown_host;

                    case -98:
                        if(downloadedBytes>0) {
                            return R.string.error_download_connection_lost;
                        }
                        return R.string.error_download_no_connection;

                    case 1000:
                        if (NetworkUtils.isConnected(context)) {
                            return R.string.error_download_unknown;
                        } else {
                            if(downloadedBytes>0){
                                return R.string.error_download_connection_lost;
                            }
                            return R.string.error_download_no_connection;
                        }

                    case 1001:
                    case 1007:
                    case 1008:
                    case 1009:
                        // For these codes the message depends on whether storage permission is
                        // held now: with it, the file-creation error; without it, the permission
                        // error.
                        if(StoragePermission.hasStoragePermission(context)) {
                            return R.string.error_download_filecreation;
                        }
                        return R.string.error_download_storagepermission;

                    case 1002:
                    case 1004:
                    case 1005:
                    case 1006:
                    default:
                        return R.string.error_download_unknown;
                }
        }
    }

    /**
     * True for -99, for -98 and for any code UrlValidator.niceStatusCode accepts. ProbeResult uses
     * this check to send a probe to onNetworkError.
     */
    public static boolean isConnectionError(int errorCode) {
        return errorCode == -99 || errorCode == -98 ||
               UrlValidator.niceStatusCode(errorCode);
    }

    public int getErrorMessage(Activity context) {
        return DownloadTask.errorMessageResId(errorCode, downloadedBytes, context);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public void setListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    public void setErrorCode(int errorCode) {
        // A cancelled task keeps status -1 but still records the code and notifies the listener.
        if (!isCancelled()) {
            this.status = 16;
        }
        this.errorCode = errorCode;
        if (listener != null) {
            listener.onError(this);
        }
    }

    public void setProgress(long current, long total) {
        // A total of zero or less is ignored completely, so a download of unknown length never
        // updates the counts or calls the listener.
        if (total <= 0) {
            return;
        }
        this.totalBytes = total;
        this.downloadedBytes = current;

        // Only update status if neither paused nor cancelled
        if(!isPaused() && !isCancelled()) {
            this.status = 2;
            if (listener != null) {
                listener.onProgress(this);
            }
        }
    }

    public void cancel(Context context) {
        AppLog.debug("cancel()");
        this.status = -1;
    }

    public String getProgressText() {
        if (totalBytes > 1) {
            return FileUtils.formatSize(downloadedBytes) + "/" + FileUtils.formatSize(totalBytes);
        } else {
            return "";
        }
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public int getPercent() {
        if (totalBytes > 0 && downloadedBytes >= 0) {
            // Example: 512 of 2048 bytes gives 25. Any result outside 0 to 100, such as when
            // downloadedBytes exceeds totalBytes, returns 0.
            int result = (int) (downloadedBytes * 100 / totalBytes);
            if (result >= 0 && result <= 100) {
                return result;
            }
        }
        return 0;
    }

    public int getStatus() {
        return status;
    }

    public boolean isPaused() {
        return this.status == 16;
    }

    public File getFile() {
        if (fileUri == null) {
            return null;
        }
        return new File(fileUri.getPath());
    }

    public void complete() {
        this.status = 8;
        if (listener != null) {
            listener.onComplete(this);
        }
    }

    public boolean isCancelled() {
        return this.status == -1;
    }
}
