package com.norberen.downloader.download.status

import android.app.Activity
import android.net.Uri
import android.support.v4.f.j
import com.norberen.downloader.MainActivity
import com.norberen.downloader.download.DownloadRegistry
import com.norberen.downloader.storage.FileUtils
import com.tonyodev.fetch2.b_2
import com.tonyodev.fetch2.c_2
import com.tonyodev.fetch2.n
import com.tonyodev.fetch2.o
import com.tonyodev.fetch2.q
import java.io.File

class DownloadLauncher {
    companion object {

        fun enqueue(activity: Activity, downloadStatusUuid: String, url: String, filename: String,
                    headers: List<Any>) {

            val storageDir = FileUtils.getStorageDir(activity)
            val file = File(storageDir, filename)

            // The cast fails unless the task registered under this uuid is a FetchStatusListener.
            val fetchStatusListener: FetchStatusListener = DownloadRegistry.getInstance()
                .getTask(downloadStatusUuid) as FetchStatusListener

            fetchStatusListener.setFileUri(Uri.fromFile(file))
            DownloadRegistry.getInstance().addTask(fetchStatusListener)

            // The request id is read only after the file path, priority, network and enqueue
            // action are set, and is passed to the listener before enqueueing so no early callback
            // is dropped by its id check.
            val request = q(url, file.absolutePath)

            request.a(o.HIGH)
            request.a(n.ALL)
            request.a(b_2.REPLACE_EXISTING)
            // Each header is a pair of name and value.
            for (header in headers) {
                val pair = header as j<*, *>
                request.a(pair.a as String, pair.b as String)
            }
            val requestId = request.a()
            fetchStatusListener.setRequestId(requestId)

            val fetch = (activity as MainActivity).fetch
            fetch.a(request, com.tonyodev.a.n<q> {
                c.a.a_2.b("Success")
            }, object : com.tonyodev.a.n<c_2> {
                override fun a(error: c_2) {
                    c.a.a_2.b("Error")
                    c.a.a_2.a(error.b())

                    // Enqueue failures are always reported as 1000; the task hears no more events.
                    fetchStatusListener.setErrorCode(1000)
                    fetch.b(fetchStatusListener)
                }

            })

        }
    }
}
