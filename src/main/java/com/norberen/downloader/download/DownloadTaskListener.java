/*
 * Callbacks DownloadTask fires on error, on completion and on accepted progress.
 */
package com.norberen.downloader.download;

public interface DownloadTaskListener {
    public void onError(DownloadTask task);

    public void onComplete(DownloadTask task);

    public void onProgress(DownloadTask task);
}
