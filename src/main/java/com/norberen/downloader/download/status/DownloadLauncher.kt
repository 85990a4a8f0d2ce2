/*
 * Starts a download for a task already held in DownloadRegistry. enqueue looks up the task by uuid
 * as a FetchStatusListener and points it at a file of the given name in the storage directory. It
 * then builds a high-priority Fetch request with the given headers and hands the request id to the
 * listener before enqueueing on the activity's Fetch instance. The activity must be a
 * MainActivity, the task a FetchStatusListener and each header a Pair of Strings, or a cast fails.
 */
package com.norberen.downloader.download.status

import android.app.Activity
import android.net.Uri
import android.support.v4.util.Pair
import com.norberen.downloader.MainActivity
import com.norberen.downloader.download.DownloadRegistry
import com.norberen.downloader.storage.FileUtils
import com.tonyodev.fetch2.EnqueueAction
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.Func
import timber.log.Timber
import java.io.File

class DownloadLauncher {
    companion object {

        fun enqueue(activity: Activity, downloadStatusUuid: String, url: String, filename: String,
                    headers: List<Any>) {

            val storageDir = FileUtils.getStorageDir(activity)
            val file = File(storageDir, filename)

            val fetchStatusListener: FetchStatusListener = DownloadRegistry.getInstance()
                .getTask(downloadStatusUuid) as FetchStatusListener

            fetchStatusListener.setFileUri(Uri.fromFile(file))
            // Adds the same task again after its file URI is set.
            DownloadRegistry.getInstance().addTask(fetchStatusListener)

            val request = Request(url, file.absolutePath)

            request.setPriority(Priority.HIGH)
            request.setNetworkType(NetworkType.ALL)
            request.setEnqueueAction(EnqueueAction.REPLACE_EXISTING)
            // Each header is a pair of name and value.
            for (header in headers) {
                val pair = header as Pair<*, *>
                request.addHeader(pair.first as String, pair.second as String)
            }
            // The id is read only after the request is fully built. It is stored on the listener
            // before enqueue, since the listener drops any event whose id it does not know yet.
            val requestId = request.id
            fetchStatusListener.setRequestId(requestId)

            val fetch = (activity as MainActivity).fetch
            fetch.enqueue(request, Func<Request> {
                Timber.d("Success")
            }, object : Func<Error> {
                override fun call(error: Error) {
                    Timber.d("Error")
                    Timber.e(error.throwable)

                    // Enqueue failures are always reported as 1000; the task hears no more events.
                    fetchStatusListener.setErrorCode(1000)
                    fetch.removeListener(fetchStatusListener)
                }

            })

        }
    }
}
