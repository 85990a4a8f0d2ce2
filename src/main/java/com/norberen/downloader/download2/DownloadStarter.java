package com.norberen.downloader.download2;

import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.norberen.downloader.download.DownloadRegistry;
import com.norberen.downloader.download.DownloadTask;
import com.norberen.downloader.download.UrlProbe;
import com.norberen.downloader.download.core.DownloadRequest;
import com.norberen.downloader.download.status.DownloadLauncher;
import com.norberen.downloader.download.status.FetchStatusListener;
import com.norberen.downloader.storage.FileUtils;
import com.norberen.downloader.storage.NetworkUtils;
import com.norberen.downloader.storage.UrlUtils;
import com.norberen.downloader.storage.UrlValidator;

import java.util.ArrayList;
import java.util.List;

import util.log.AppLog;

public class DownloadStarter
{
    /**
     * Download some site's content by URL.
     */
    public static void startDownload(final FragmentActivity context, String url,
                                             final DownloadCallback callback)
    {
        // Without page information, the file name is guessed from the URL alone.
        String guessedFileName = UrlUtils.guessFileName(url, null, null);
        startDownloadInternal(context, url, null, guessedFileName, null, null, null, false, callback);
    }

    /**
     * Download some site's content using current page information.
     * Used to initiate download processes.
     */
    public static void startDownload(final FragmentActivity context, String url, String userAgent,
                                         String contentDisposition, String mimeType, final DownloadCallback callback)
    {
        String guessedFileName = UrlUtils.guessFileName(url, contentDisposition, mimeType);
        startDownloadInternal(context, url, null, guessedFileName, userAgent, contentDisposition, mimeType, false, callback);
    }

    /**
     * Continue a download with the information returned by a probe of its URL.
     * @param uuid id of the existing download status
     */
    public static void startDownload(final FragmentActivity context, String url, final String uuid, String userAgent, UrlProbe.ProbeResult result, final DownloadCallback callback)
    {
        // The probed URL replaces the caller's URL, so redirects reported by the probe are
        // followed; the url parameter is not used here.
        startDownloadInternal(context, result.getUrl(), uuid, result.getFileName(), userAgent, result.getContentDisposition(), result.getMimeType(), true, callback);
    }

    /**
     *
     * @param uuid if null, create new
     * @param fetchedMimeType true if the URL was already probed for its mimetype
     */
    static void startDownloadInternal(final FragmentActivity context, final String url, final String uuid, String guessedFilename,
                                      final String userAgent,
                                      final String contentDisposition, String mimeType,
                                      final boolean fetchedMimeType, final DownloadCallback callback)
    {
        // A blocked mimetype ends the request before any status is created, so nothing is
        // registered for it.
        if (mimeType != null && UrlValidator.isBlocked(mimeType))
        {
            //we won't download this mimetype
            if (callback != null)
            {
                callback.onCancelled();
            }
            return;
        }

        //add http if needed
        String originalUrl = url;
        if (originalUrl != null && !originalUrl.contains("://"))
        {
            originalUrl = "http://" + originalUrl;
        }

        final String finalUrl = UrlUtils.toAsciiUrl(originalUrl);

        // Prepare the DownloadRequest object
        DownloadRequest addyUrl = null;
        // Any failure while parsing or sanitizing the address is reported as error code -99 and
        // stops the request.
        try {
            addyUrl = new DownloadRequest(finalUrl);
            addyUrl.setUrl(UrlValidator.cleanUrl(addyUrl.getUrl()));
        } catch (Exception e) {
            if (callback != null) {callback.onError(-99); }
            return;
        }
        final DownloadRequest finalAddyUrl = addyUrl;
        final String addyString = finalAddyUrl.toString();
        AppLog.debug("AddressString " + addyString);

        // Cookies are looked up by the URL before ASCII conversion and sanitizing.
        String cookieManagerCookieString = CookieManager.getInstance().getCookie(originalUrl);
        final String cookies = cookieManagerCookieString;
        AppLog.debug("Cookies: " + (cookies != null ? "present" : "none"));

        //get or create download status for this download
        DownloadTask status;
        // A null uuid means a first call, which registers a new task; a non-null uuid means a
        // continuation after the probe.
        if(uuid == null)
        {
            //create new status
            status = new FetchStatusListener(context, null, addyString, null);
            DownloadRegistry.getInstance().addTask(status);
            status.getUuid();
            AppLog.debug("Creating new download status for "+addyString);
        }
        else
        {
            //point to the existing status
            status = DownloadRegistry.getInstance().getTask(uuid);
            // The registry is expected to still hold the task for this uuid; a cancelled task
            // stops the continuation silently, without calling the callback.
            if(status.isCancelled())
            {
                //user cancelled
                AppLog.debug("User cancelled, stop request");
                return;
            }
        }


        //start the download if connected
        if (NetworkUtils.isConnected(context))
        {
            // With no known mimetype, the URL is probed first and this method is re-entered
            // through the probe overload with fetchedMimeType true, so the probe runs at most
            // once.
            if (mimeType == null && !fetchedMimeType) //get the mimetype and proceed with the download once that is applied
            {
                if (TextUtils.isEmpty(addyString))
                {
                    return;
                }

                final DownloadTask task = status;
                final String requestUrl = originalUrl;
                //fetch the mimetype.  finishing this section makes no assumptions about what the mimetype will be.
                UrlProbe.probe(addyString, userAgent, cookies, new UrlProbe.SimpleProbeListener()
                {
                    @Override
                    public void onResult(UrlProbe.ProbeResult result)
                    {
                        AppLog.debug("MimeTypeCallback success " + result.getUrl());
                        // The URL reported by the probe replaces the stored task URL before the
                        // download continues.
                        String addyString = result.getUrl();
                        task.setUrl(addyString);

                        //provide the fetched mimetype and the additional download information, proceed with the download.
                        startDownload(context, requestUrl, task.getUuid(), userAgent, result, callback);
                    }

                    @Override
                    public void onNetworkError(UrlProbe.ProbeResult result)
                    {
                        AppLog.debug("MimeTypeCallback error " + result.getStatusCode());
                        task.setErrorCode(result.getStatusCode());

                        if (callback != null)
                        {
                            callback.onError(result.getStatusCode());
                        }
                    }
                });

                AppLog.debug("Fetching MimeType");
            }
            else
            {
                //download
                List<Object> extraHeaders = new ArrayList<Object>();
                // The extra headers are handed on to enqueue, which sets them on the request.
                if(cookies != null) {extraHeaders.add(Pair.create("Cookie", cookies));}
                if(userAgent != null) { extraHeaders.add(Pair.create("User-Agent", userAgent)); }

                String path = FileUtils.getDownloadPath(context, guessedFilename);
                DownloadLauncher.Companion.enqueue(context, status.getUuid(), addyString, path, extraHeaders);

                // Success is reported through the uuid overload of onError, which carries the task
                // id.
                if(callback != null) {callback.onError(status.getUuid());}

                AppLog.debug("Download pending");
            }
        }
        else
        {
            // Code -98 means no network connection and is stored on the task as well as reported.
            status.setErrorCode(-98);
            if (callback != null)
            {
                //tell the user there's no connection
                callback.onError(-98);
            }
            AppLog.debug("Download skipped, no connection");
        }

    }


    /**
     * Interface to implement so that clients can get feedback about the download
     */
    public interface DownloadCallback
    {
        /**
         * Called with the task uuid once the download is enqueued.
         */
        void onError(String uuid);
        /**
         * Called with a probe status code, -98 for no connection, or -99 for an unparsable URL.
         */
        void onError(int errorCode);
        void onCancelled();
    }
}
