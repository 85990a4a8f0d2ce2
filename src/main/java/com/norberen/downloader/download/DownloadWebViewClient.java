/*
 * WebView client that decides how each link the page navigates to is handled. When
 * AmazonUtils.shouldInterceptUrls is true, it probes the normalized URL in the background and then
 * either loads it as a page or hands it to the download dialog. Otherwise the WebView loads the
 * normalized URL directly. Page start, finish and errors are only logged.
 */
package com.norberen.downloader.download;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import util.log.AppLog;
import com.norberen.downloader.download2.DownloadStarter;
import com.norberen.downloader.storage.AmazonUtils;
import com.norberen.downloader.storage.UrlUtils;
import com.norberen.downloader.ui.DownloadDialog;

import java.util.Map;

public class DownloadWebViewClient extends WebViewClient {

    FragmentActivity activity;
    WebView webView;
    /**
     * While true, every navigation that reaches the String overload is blocked.
     */
    boolean locked = false;

    public DownloadWebViewClient(WebView webView, FragmentActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    public void navigateTo(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AppLog.debug("Page finished: " + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AppLog.debug("Page started: " + url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        AppLog.debug("WebView error: " + error.toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        AppLog.debug("WebView should override request?");
        if(request.getRequestHeaders()!=null) {
            for(Map.Entry<String,String> entry : request.getRequestHeaders().entrySet()) {
                AppLog.debug("RequestHeader "+entry.getKey()+": "+entry.getValue());
            }
        }
        // The framework's default forwards to the String overload below, so the interception logic
        // runs on both callback paths.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLog.debug("WebView should override url? " + url);
        if (locked) {
            AppLog.debug("Locked");
            return true;
        }
        if (AmazonUtils.shouldInterceptUrls(activity)) {
            url = UrlUtils.normalizeUrl(url, true);
            // The probe answers later on the main thread, so this method returns true below to
            // stop the WebView from loading the URL meanwhile.
            UrlProbe.probe(url, webView.getSettings().getUserAgentString(), new UrlProbe.ProbeListener() {
                // HTML pages, unknown content and network errors all load the probed URL, which
                // may differ from the requested one after redirects.
                @Override
                public void onHtmlPage(UrlProbe.ProbeResult result) {
                    navigateTo(result.getUrl());
                }

                @Override
                public void onFileDownload(UrlProbe.ProbeResult result) {
                    DownloadDialog dialog = DownloadDialog.newInstance(activity, result.getUrl(), null);
                    // With no dialog, the link is dropped and nothing loads.
                    if (dialog == null) {
                        return;
                    }
                    DownloadStarter.startDownload(activity, result.getUrl(), null, webView.getSettings().getUserAgentString(), result, dialog);
                }

                @Override
                public void onUnknown(UrlProbe.ProbeResult result) {
                    navigateTo(result.getUrl());
                }

                @Override
                public void onNetworkError(UrlProbe.ProbeResult result) {
                    navigateTo(result.getUrl());
                }
            });
        } else {
            String newUrl = UrlUtils.normalizeUrl(url, true);
            // When normalizing changes the URL, the WebView is sent to the normalized form and the
            // original load is cancelled. Otherwise, returning false lets the WebView load the URL
            // unchanged.
            if (!url.equals(newUrl)) {
                navigateTo(newUrl);
                return true;
            }
            return false;
        }
        return true;
    }


}
