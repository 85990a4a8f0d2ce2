package com.norberen.downloader.download.status

import android.app.Activity
import com.norberen.downloader.MainActivity
import com.norberen.downloader.download.DownloadTask
import com.tonyodev.fetch2.a_2
import com.tonyodev.fetch2.c_2
import com.tonyodev.fetch2.k

class FetchStatusListener(activity: Activity, uuid: String?, url: String?,
                          requestId: Int?) : DownloadTask(url), k{

    private var activity: Activity?
    private var requestId: Int?
    init {
        if(uuid != null) this.uuid = uuid
        this.activity = activity
        this.requestId = requestId

        val fetch = (activity as MainActivity).fetch

        // Registering in init means each new instance receives every download's events until it
        // unregisters; the request id checks filter them.
        fetch.a(this)
    }

    private fun unregisterListener()
    {
        val fetch = (activity as MainActivity).fetch
        fetch.b(this)
    }


    fun setRequestId(newRequestId: Int?)
    {
        this.requestId = newRequestId
    }

    /**
     * Ignored, and unlike the other callbacks it does no request id check.
     */
    override fun a(download: a_2) {
    }

    override fun a(download: a_2, eta: Long, downloadedBytesPerSecond: Long) {

        //It's for another download
        if(requestId == null || download.a() != requestId) return

        c.a.a_2.b("onProgress")
        setProgress(download.h(), download.i())
    }

    override fun a(download: a_2, downloadBlock: com.tonyodev.a.c_2, totalBlocks: Int) {
        //It's for another download
        if(requestId == null || download.a() != requestId) return

        c.a.a_2.b("onDlBlockUpdated")
    }

    override fun a(download: a_2, error: c_2, throwable: Throwable?) {
        //It's for another download
        if(requestId == null || download.a() != requestId) return

        c.a.a_2.b("onError")
        c.a.a_2.a(throwable)
        val response = error.c()
        var errorCode: Int
        // If the response is null, httpStatus keeps its earlier value, so a stale status in
        // 500..599 can still win here.
        if(response != null) setHttpStatus(response.a())
        // Only these client statuses and any 5xx pass the HTTP status through as the error code.
        if(response != null && httpStatus in intArrayOf(404, 401, 407, 403, 408)
            || httpStatus >= 500 && httpStatus < 600) {
            errorCode = httpStatus
        } else {
            val errorNumber = error.a()
            if(errorNumber == c_2.UNKNOWN_HOST.a()) {
                // Unknown host, no connection and file errors get their own codes; any other
                // error is 1000.
                errorCode = -99
            } else if(errorNumber == c_2.CONNECTION_TIMED_OUT.a() ||
                errorNumber == c_2.NO_NETWORK_CONNECTION.a()) {
                errorCode = -98
            } else if(errorNumber == c_2.FILE_ALLOCATION_FAILED.a() ||
                errorNumber == c_2.FILE_NOT_CREATED.a() ||
                errorNumber == c_2.FILE_NOT_FOUND.a()) {
                errorCode = 1001
            } else {
                errorCode = 1000
            }
        }

        setErrorCode(errorCode)
        unregisterListener()
    }

    override fun a(download: a_2, downloadBlocks: List<com.tonyodev.a.c_2>, totalBlocks: Int) {

        //It's for another download
        if(requestId == null || download.a() != requestId) return

        c.a.a_2.b("onStarted")
        setProgress(download.h(), download.i())
    }

    override fun a(download: a_2, waitingOnNetwork: Boolean) {

        //It's for another download
        if(requestId == null || download.a() != requestId) return

        c.a.a_2.b("onQueued")
    }

    override fun b(download: a_2) {
        //It's for another download
        if(requestId == null || download.a() != requestId) return

        c.a.a_2.b("onCancelled")

        cancel2(activity)
        unregisterListener()
    }

    override fun c(download: a_2) {

        //It's for another download
        if(requestId == null || download.a() != requestId) return

        c.a.a_2.b("onCompleted")
        complete()
        unregisterListener()
    }

    override fun d(download: a_2) {
        if(requestId == null || download.a() != requestId) return
        // Treated exactly like a cancellation, so it also ends in cancel2 and unregistering.
        b(download)
    }

    override fun e(download: a_2) {

    }

    override fun f(download: a_2) {
        if(requestId == null || download.a() != requestId) return

        c.a.a_2.b("onRemoved")
        unregisterListener()
    }

    override fun g(download: a_2) {
        // No request id check, so this logs for every download Fetch reports.
        c.a.a_2.b("onWaitingNetwork")
    }

    companion object {
        private const val TAG = "FetchStatus"
    }
}
