// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2.FetchListener.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

/**
 * Stand-in for the Fetch download library's listener. The stand-in reports queued, started,
 * progress, completed, error and cancelled; the others exist because the code implements them.
 */
public interface FetchListener {
    /** Added; not sent by the stand-in. */
    void onAdded(Download download);

    /** Queued. */
    void onQueued(Download download, boolean waitingOnNetwork);

    /** Started. */
    void onStarted(Download download, List<DownloadBlock> downloadBlocks, int totalBlocks);

    /** Block updated; not sent by the stand-in. */
    void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks);

    /** Progress, with the time left in ms (-1 unknown) and bytes per second. */
    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    /** Error. */
    void onError(Download download, Error error, Throwable throwable);

    /** Cancelled. */
    void onCancelled(Download download);

    /** Completed. */
    void onCompleted(Download download);

    /** Deleted; not sent by the stand-in. */
    void onDeleted(Download download);

    /** Paused; not sent by the stand-in. */
    void onPaused(Download download);

    /** Removed; not sent by the stand-in. */
    void onRemoved(Download download);

    /** Waiting for a network; not sent by the stand-in. */
    void onWaitingNetwork(Download download);
}
