/*
 * Tracks one Fetch download as a DownloadTask. Each instance registers itself on the activity's
 * shared Fetch instance when it is constructed, so it hears events for every download and keeps
 * only those whose id equals requestId. While requestId is null, every filtered event is ignored.
 * Start and progress events update progress, an error sets an error code, and completion and
 * cancellation finish the task. Each of these terminal events, and removal too, unregisters the
 * listener.
 */
package com.norberen.downloader.download.status

import android.app.Activity
import com.norberen.downloader.MainActivity
import com.norberen.downloader.download.DownloadTask
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2core.DownloadBlock
import timber.log.Timber

class FetchStatusListener(activity: Activity, uuid: String?, url: String?,
                          requestId: Int?) : DownloadTask(url), FetchListener{

    private var activity: Activity?
    private var requestId: Int?
    init {
        if(uuid != null) this.uuid = uuid
        this.activity = activity
        this.requestId = requestId

        // Registration happens in the constructor, so the activity must be a MainActivity. Events
        // can arrive before requestId is set, and they are dropped until then.
        val fetch = (activity as MainActivity).fetch

        fetch.addListener(this)
    }

    private fun unregisterListener()
    {
        val fetch = (activity as MainActivity).fetch
        fetch.removeListener(this)
    }


    /**
     * DownloadLauncher sets this before enqueueing. Passing null makes every filtered handler
     * return early.
     */
    fun setRequestId(newRequestId: Int?)
    {
        this.requestId = newRequestId
    }

    override fun onAdded(download: Download) {
    }

    override fun onProgress(download: Download, eta: Long, downloadedBytesPerSecond: Long) {

        //It's for another download
        if(requestId == null || download.id != requestId) return

        Timber.d("onProgress")
        setProgress(download.downloaded, download.total)
    }

    override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) {
        //It's for another download
        if(requestId == null || download.id != requestId) return

        Timber.d("onDlBlockUpdated")
    }

    override fun onError(download: Download, error: Error, throwable: Throwable?) {
        //It's for another download
        if(requestId == null || download.id != requestId) return

        Timber.d("onError")
        Timber.e(throwable)
        val response = error.httpResponse
        var errorCode: Int
        // The HTTP status is stored only when a response exists. Because && binds tighter than ||,
        // the 5xx test runs even without a response and reads whatever httpStatus already holds.
        // For example, a 503 response gives errorCode 503, while a 400 response falls through to
        // the Fetch error mapping below.
        if(response != null) setHttpStatus(response.code)
        if(response != null && httpStatus in intArrayOf(404, 401, 407, 403, 408)
            || httpStatus >= 500 && httpStatus < 600) {
            errorCode = httpStatus
        } else {
            val errorNumber = error.value
            if(errorNumber == Error.UNKNOWN_HOST.value) {
                // Unknown host, no connection and file errors get their own codes; any other
                // error is 1000.
                errorCode = -99
            } else if(errorNumber == Error.CONNECTION_TIMED_OUT.value ||
                errorNumber == Error.NO_NETWORK_CONNECTION.value) {
                errorCode = -98
            } else if(errorNumber == Error.FILE_ALLOCATION_FAILED.value ||
                errorNumber == Error.FILE_NOT_CREATED.value ||
                errorNumber == Error.FILE_NOT_FOUND.value) {
                errorCode = 1001
            } else {
                errorCode = 1000
            }
        }

        // Records the code, then stops listening so no later event for this id reaches the task.
        setErrorCode(errorCode)
        unregisterListener()
    }

    override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) {

        //It's for another download
        if(requestId == null || download.id != requestId) return

        Timber.d("onStarted")
        setProgress(download.downloaded, download.total)
    }

    override fun onQueued(download: Download, waitingOnNetwork: Boolean) {

        //It's for another download
        if(requestId == null || download.id != requestId) return

        Timber.d("onQueued")
    }

    override fun onCancelled(download: Download) {
        //It's for another download
        if(requestId == null || download.id != requestId) return

        Timber.d("onCancelled")

        // Ends the task as cancelled, passing the activity it was created with.
        cancel(activity)
        unregisterListener()
    }

    override fun onCompleted(download: Download) {

        //It's for another download
        if(requestId == null || download.id != requestId) return

        Timber.d("onCompleted")
        complete()
        unregisterListener()
    }

    override fun onDeleted(download: Download) {
        if(requestId == null || download.id != requestId) return
        // Treated exactly like a cancellation, so it also ends in cancel and unregistering.
        onCancelled(download)
    }

    override fun onPaused(download: Download) {

    }

    /**
     * Removal only stops listening. Unlike cancellation or completion, it calls nothing else on
     * the task.
     */
    override fun onRemoved(download: Download) {
        if(requestId == null || download.id != requestId) return

        Timber.d("onRemoved")
        unregisterListener()
    }

    /**
     * Unlike the other handlers, this one has no id check, so it logs for every download on the
     * shared instance.
     */
    override fun onWaitingNetwork(download: Download) {
        Timber.d("onWaitingNetwork")
    }

    companion object {
        private const val TAG = "FetchStatus"
    }
}
