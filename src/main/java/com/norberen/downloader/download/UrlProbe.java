/*
 * Finds out what a URL leads to before anything is loaded. A background request reads the status
 * code, MIME type, Content-Disposition and final URL, and the result goes to at most one
 * ProbeListener callback on the main thread. Requests carry the given cookies and user agent. At
 * API level 21 and below the request is a HEAD through HttpURLConnection; above that it is a GET
 * through OkHttp. The older path writes received cookies back to the WebView CookieManager and
 * reprobes redirect targets.
 */
package com.norberen.downloader.download;

import android.os.AsyncTask;
import android.os.Build;
import android.webkit.CookieManager;

import util.log.AppLog;
import com.norberen.downloader.download.core.DownloadRequest;
import com.norberen.downloader.storage.UrlUtils;
import com.norberen.downloader.storage.UrlValidator;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UrlProbe {

    /**
     * Reads the cookies the WebView's CookieManager holds for this URL and probes with them.
     */
    public static void probe(String url, String userAgent, ProbeListener listener) {
        probe(url, userAgent, CookieManager.getInstance().getCookie(url), listener);
    }
    public static void probe(final String url, final String userAgent, final String cookies, final ProbeListener listener) {

        AppLog.debug("New call: " + url);
        AppLog.debug("UserAgent: " + userAgent);
        AppLog.debug("cookies: " + (cookies != null ? "<hidden>" : null));

        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
        // so listener callbacks may touch views.
        new AsyncTask<String, Integer, ProbeResult>() {
            @Override
            protected ProbeResult doInBackground(String... strings) {
                String addressString;
                DownloadRequest downloadRequest;
                // This local starts as the requested URL and is replaced by the final URL once a
                // response arrives. The parse-failure result keeps the URL as given.
                String url = strings[0];
                String mimeType = null;
                String contentDisposition = null;
                int statusCode = 0;

                // The URL is made ASCII before parsing; a parse failure is reported as error -99,
                // as DownloadStarter does.
                String asciiUrl = UrlUtils.toAsciiUrl(url);
                try {
                    downloadRequest = new DownloadRequest(asciiUrl);
                    downloadRequest.setUrl(UrlValidator.cleanUrl(downloadRequest.getUrl()));
                } catch (Exception e) {
                    AppLog.error("Exception trying to parse url:" + url);
                    ProbeResult failed = new ProbeResult();
                    failed.statusCode = -99;
                    failed.url = url;
                    return failed;
                }

                addressString = downloadRequest.toString();
                AppLog.debug("AddressString " + addressString);

                AppLog.debug("Cookies: " + (cookies != null ? "<hidden>" : null));

                if (Build.VERSION.SDK_INT <= 21) {
                    HttpURLConnection conn = null;
                    try {
                        URL urlConnection = new URL(addressString);
                        conn = (HttpURLConnection) urlConnection.openConnection();

                        // HEAD asks for headers only, so no body is transferred on this path.
                        conn.setRequestMethod("HEAD");
                        if (cookies != null) {
                            conn.addRequestProperty("Cookie", cookies);
                        }
                        if (userAgent != null) {
                            conn.addRequestProperty("User-Agent", userAgent);
                        }

                        statusCode = conn.getResponseCode();
                        if (UrlValidator.isSuccessCode(statusCode)) {
                            AppLog.debug("Url after connecting: " + conn.getURL());
                            mimeType = conn.getURL().toString();
                            mimeType = conn.getContentType();
                            if (mimeType != null) {
                                // Parameters are cut off, so "text/html; charset=utf-8" becomes
                                // "text/html".
                                int end = mimeType.indexOf(';');
                                if (end != -1) {
                                    mimeType = mimeType.substring(0, end);
                                }
                            }

                            contentDisposition = conn.getHeaderField("Content-Disposition");

                            saveCookies(conn);

                        } else {
                            AppLog.debug("Non-200 response code: " + statusCode);
                            AppLog.error(conn.getResponseMessage());
                            // Cookies are stored even from a response that did not succeed, before
                            // any redirect is followed.
                            saveCookies(conn);

                            if (UrlValidator.isRedirectCode(statusCode)) {
                                String redirectUrl = conn.getHeaderField("Location");
                                AppLog.debug("Redirect to: " + redirectUrl);
                                // A new task probes the redirect and reads cookies afresh.
                                // Returning null makes dispatch skip this task, so the listener
                                // hears only from the final probe.
                                probe(UrlUtils.normalizeUrl(redirectUrl, true), userAgent, listener);
                                return null;
                            }
                        }

                        if (conn != null && conn.getURL() != null) {
                            // getURL reflects any redirect the connection followed by itself, so
                            // the result carries the final address.
                            url = conn.getURL().toString();
                        }
                    } catch (IOException e) {
                        AppLog.error("Download failed: " + e);
                        AppLog.error("Response code: " + statusCode);
                        // Only an unknown host maps to -99. Other I/O failures keep whatever
                        // status code was read, or 0 if none was.
                        if(e instanceof UnknownHostException) {
                            statusCode = -99;
                        }
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                } else {
                    // Newer Android versions request through OkHttp
                    OkHttpClient okclient = new OkHttpClient();
                    // This branch sends a GET with the given cookies and user agent, and keeps the
                    // full Content-Type with its parameters.
                    Request.Builder builder = new Request.Builder().url(addressString);
                    if (cookies != null) {
                        builder.header("Cookie", cookies);
                    }
                    if (userAgent != null) {
                        builder.header("User-Agent", userAgent);
                    }
                    Request request = builder.build();
                    try {
                        // OkHttp follows redirects by itself, so response.request() is the last
                        // request made and its URL is the final address.
                        Response response = okclient.newCall(request).execute();
                        contentDisposition = response.header("Content-Disposition");
                        statusCode = response.code();
                        mimeType = response.header("Content-Type");

                        if(response.request().url()!=null) {
                            url = response.request().url().toString();
                        }
                        // Only the headers are read; closing frees the connection.
                        response.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // As on the older path, only an unknown host becomes -99. Other failures
                        // before a response arrives leave statusCode at 0.
                        if(e instanceof UnknownHostException) {
                            statusCode = -99;
                        }
                    }
                }

                AppLog.debug("MimeType " + mimeType);
                AppLog.debug("Content-Disposition " + contentDisposition);

                ProbeResult probeResult = new ProbeResult();
                probeResult.statusCode = statusCode;
                probeResult.mimeType = mimeType;
                probeResult.contentDisposition = contentDisposition;
                probeResult.url = url;

                return probeResult;
            }


            // Parses the Set-Cookie header and stores each cookie in the WebView CookieManager
            // under the URL given to probe, not the redirected address. If the server sends
            // several Set-Cookie fields, getHeaderField returns only the last one.
            private void saveCookies(HttpURLConnection conn) {
                String cookie = conn.getHeaderField("Set-Cookie");
                if (cookie != null) {
                    AppLog.debug("Received cookies: <hidden>");
                    List<HttpCookie> cookies = HttpCookie.parse(cookie);
                    for (HttpCookie hc : cookies) {
                        CookieManager.getInstance().setCookie(url, hc.toString());
                    }
                }
            }

            @Override
            protected void onPostExecute(ProbeResult result) {
                dispatch(result);
            }

            // Checks run in a fixed order: a connection error wins, then HTML, then downloadable
            // content, and anything left goes to onUnknown. A null result (redirect handed off) or
            // a null listener dispatches nothing.
            protected void dispatch(ProbeResult result) {
                if (result == null) {
                    return;
                }
                if (listener != null) {
                    if (result.isConnectionError()) {
                        listener.onNetworkError(result);
                    } else{
                        if (result.isHtml()) {
                            listener.onHtmlPage(result);
                        } else if (result.isDownloadable()) {
                            listener.onFileDownload(result);
                        } else {
                            listener.onUnknown(result);
                        }
                    }
                }
            }

        }.execute(url);

    }


    /**
     * At most one of these is called per probe, on the main thread.
     */
    public interface ProbeListener {
        void onHtmlPage(ProbeResult result);

        void onFileDownload(ProbeResult result);

        void onUnknown(ProbeResult result);

        void onNetworkError(ProbeResult result);
    }

    /**
     * Only probe fills these fields. statusCode is 0 when no response arrived, -99 for an
     * unparsable URL or unknown host, and otherwise the HTTP code.
     */
    public static class ProbeResult {
        String mimeType = null;
        String url = null;
        String contentDisposition = null;
        int statusCode = 0;

        public boolean isHtml() {
            return UrlValidator.isHtmlMimeType(mimeType);
        }

        public boolean isDownloadable() {
            return UrlValidator.isDownloadable(url, mimeType, contentDisposition);
        }

        public boolean isConnectionError() {
            return DownloadTask.isConnectionError(statusCode);
        }

        public String getUrl() {
            return url;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getContentDisposition() {
            return contentDisposition;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * Guesses a name from the final URL, Content-Disposition and MIME type.
         */
        public String getFileName() {
            return UrlUtils.guessFileName(url, contentDisposition, mimeType);
        }
    }

    /**
     * Sends HTML, download and unknown results to onResult. onNetworkError is left unimplemented,
     * so subclasses must still provide it.
     */
    public static abstract class SimpleProbeListener implements ProbeListener {
        @Override
        public void onHtmlPage(ProbeResult result) {
            onResult(result);
        }

        @Override
        public void onFileDownload(ProbeResult result) {
            onResult(result);
        }

        @Override
        public void onUnknown(ProbeResult result) {
            onResult(result);
        }

        public abstract void onResult(ProbeResult result);
    }
}
