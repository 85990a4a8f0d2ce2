/*
 * Drives the About screen under Robolectric: it starts the main activity, dismisses the dialog
 * shown at start and switches to the About item. It then calls the page view's client directly
 * with fake load errors and finish events, and checks which of the progress bar, page and error
 * layout are visible. A failed picture must leave the page showing. A failed main page must show
 * the error layout, and Retry must load the About URL again and bring back the progress bar.
 * request builds the small request object that the error callback takes.
 */
package com.norberen.downloader.ui;

import static com.norberen.downloader.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norberen.downloader.MainActivity;
import com.norberen.downloader.storage.UrlFactory;
import com.norberen.downloader.ui.navigation.NavigationItem;
import com.troypoint.downloader.R;

import org.junit.Test;
import java.util.Collections;
import java.util.Map;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The About tab: a progress bar until the page has loaded, an error view with Retry on a failure. */
@RunWith(RobolectricTestRunner.class)
public class AboutTabTest {

    @Test
    public void showsProgressThenPageOrErrorWithRetry() {
        MainActivity activity = start();
        latestDialog().dismiss();
        navigate(activity, NavigationItem.ABOUT);
        View container = activity.findViewById(R.id.container);
        WebView webView = container.findViewById(R.id.webView);
        View progress = container.findViewById(R.id.about_progressBar);
        View error = container.findViewById(R.id.about_layout_error);
        String about = UrlFactory.getAboutUrl(activity);
        // The tab must load the About URL at once, with JavaScript on, and keep the page invisible
        // behind the progress bar until a finish event arrives.
        assertEquals(about, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // One host-lookup error is used for both failures below, so the request's main-frame flag
        // is the only thing that differs between them.
        WebResourceError noHost = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "no host";
            }
        };
        // With mainFrame false the error belongs to a resource inside the page, which the client
        // must ignore, so the finish event that follows still shows the page and keeps the error
        // layout gone.
        client.onReceivedError(webView, request(about + "/logo.png", false), noHost); // only a picture failed
        client.onPageFinished(webView, about);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // With mainFrame true the same error counts as a page failure, and the next finish event
        // must reveal the error layout and hide both the progress bar and the page.
        client.onReceivedError(webView, request(about, true), noHost);
        client.onPageFinished(webView, about);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Loading about:blank first means the check on the last loaded URL can only pass if Retry
        // itself loads the About URL again.
        webView.loadUrl("about:blank");
        error.findViewById(R.id.btn_about_retry).performClick();
        assertEquals(about, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A finish after the retry, with no error in between, must clear the failed state.
        client.onPageFinished(webView, about);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    /**
     * Only getUrl and isForMainFrame carry test data; the other methods return fixed values: no
     * redirect, no gesture, GET and no headers.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
