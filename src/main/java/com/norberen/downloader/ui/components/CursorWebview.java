/*
 * Combines a WebView, a progress bar and a CursorOverlay from one layout into a browser driven by
 * a remote. The overlay's callbacks become WebView actions. Clicks become synthetic touch down/up
 * pairs, and buttons map to paging, zoom and history. Unknown keys and touches are forwarded, and
 * held arrows at a border scroll the page by scrollStep. Page load events update the progress bar
 * and reach an optional CursorClient, which can also veto navigation and take over buttons. Keys
 * reach the overlay only through dispatchKey, and only while the WebView has focus.
 */
package com.norberen.downloader.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import util.log.AppLog;
import com.norberen.downloader.download.DownloadStartListener;
import com.norberen.downloader.download.DownloadWebViewClient;
import com.norberen.downloader.settings.AppVersion;
import com.norberen.downloader.storage.DeviceUtils;
import com.norberen.downloader.util.animation.ProgressAnimation;
import com.troypoint.downloader.R;

public class CursorWebview extends FrameLayout {
    WebView webView;
    CursorOverlay cursorOverlay;
    FragmentActivity activity;
    ProgressBar progressBar;
    DownloadWebViewClient webClient;
    CursorClient client;

    /**
     * Page scroll step in pixels for each poll. It is replaced by a dimension resource when the
     * layout has an overlay.
     */
    int scrollStep = 30;

    public CursorWebview(Context context) {
        super(context);
        initViews();
    }

    public CursorWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CursorWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public CursorWebview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Inflates without attaching, wires the callbacks and settings, then adds the inflated tree as
     * this layout's child. The layout must supply the progressBar and webView ids.
     */
    private void initViews() {
        View cursorWebview = LayoutInflater.from(getContext()).inflate(R.layout.cursorwebview, this, false);
        progressBar = cursorWebview.findViewById(R.id.progressBar);
        webView = cursorWebview.findViewById(R.id.webView);
        cursorOverlay = cursorWebview.findViewById(R.id.cursor_overlay);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is animated smoothly; onPageStarted resets it to 0.
                ProgressAnimation.setProgressSmooth(progressBar, newProgress);
            }
        });
        if (cursorOverlay != null) {
            scrollStep = getResources().getDimensionPixelSize(R.dimen.browser_scrolling_step);
            cursorOverlay.setCursorListener(new CursorOverlay.CursorListener() {
                @Override
                public void onClick(float eventX, float eventY) {
                    CursorWebview.this.simulateClick(eventX, eventY, webView);
                }

                @Override
                public void onButtonPressed(int keyCode) {
                    AppLog.debug("onButtonPressed " + keyCode);
                    if (client != null) {
                        if (client.onButtonPressed(keyCode)) {
                            return;
                        }
                    }
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_PAGE_DOWN:
                            webView.pageDown(false);
                            break;
                        case KeyEvent.KEYCODE_MOVE_END:
                            webView.pageDown(true);
                            break;
                        case KeyEvent.KEYCODE_PAGE_UP:
                            webView.pageUp(false);
                            break;
                        case KeyEvent.KEYCODE_MOVE_HOME:
                            webView.pageUp(true);
                            break;

                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            webView.zoomOut();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            webView.zoomIn();
                            break;

                        case KeyEvent.KEYCODE_BACK:
                            webView.goBack();
                            break;

                        // Play/pause acts as forward in history.
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            webView.goForward();
                            break;
                    }
                }

                @Override
                public void onKeyPressed(int keyCode, KeyEvent event) {
                    webView.dispatchKeyEvent(event);
                }

                @Override
                public void onTouch(MotionEvent event) {
                    webView.dispatchTouchEvent(event);
                }

                @Override
                public boolean canScroll(CursorOverlay.Direction dir) {
                    switch (dir) {
                        case LEFT:
                            if (webView.canScrollHorizontally(-1)) {
                                ((TVWebView) webView).scrollByOffset(-scrollStep, 0);
                                return true;
                            }
                            break;
                        case RIGHT:
                            if (webView.canScrollHorizontally(1)) {
                                ((TVWebView) webView).scrollByOffset(scrollStep, 0);
                                return true;
                            }
                            break;
                        case UP:
                            if (webView.canScrollVertically(-1)) {
                                ((TVWebView) webView).scrollByOffset(0, -scrollStep);
                                return true;
                            }
                            break;
                        case DOWN:
                            if (webView.canScrollVertically(1)) {
                                ((TVWebView) webView).scrollByOffset(0, scrollStep);
                                return true;
                            }
                            break;
                    }
                    if (client != null) {
                        client.onCursorScroll(dir);
                    }
                    return false;
                }

                @Override
                public void onLongClick(float x, float y) {
                    if (client != null) {
                        client.onClick(x, y);
                    }
                }
            });
        }

        // Zoom support and built-in zoom controls are enabled only on non-TV devices; the zoom
        // keys above still call zoomIn and zoomOut.
        if (!DeviceUtils.isTelevision(getContext())) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
        }
        // The third-party cookie and mixed-content settings exist only from API 21, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setDomStorageEnabled(true);
        // Stops the WebView from moving focus to a page element when it gets focus itself.
        webView.getSettings().setNeedInitialFocus(false);
        // The cursor shows only while the WebView holds focus; the client hears of it once set.
        getAllowedFocusView().setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                cursorOverlay.setDrawCursor(hasFocus);
                if (hasFocus && client != null) {
                    client.onFocusGained();
                }
            }
        });

        // Reads the JavaScript switch once, at construction, from AppVersion.
        boolean javaEnabled = AppVersion.isJavaScriptEnabled(getContext());
        webView.getSettings().setJavaScriptEnabled(javaEnabled);
        AppLog.info("JavaScript enabled? " + javaEnabled);
        addView(cursorWebview);
    }

    private void simulateClick(float eventX, float eventY, View view) {
        simulateClickOn(eventX, eventY, view, false);
    }

    private long lastClickTime = System.currentTimeMillis();

    /**
     * Drops any click that comes less than 500 ms after the previous one. lastClickTime starts at
     * construction, so a click within 500 ms of creating the view is dropped too. Otherwise it
     * sends ACTION_DOWN then ACTION_UP at the same point.
     */
    private void simulateClickOn(float eventX, float eventY, View view, boolean longClick) {
        AppLog.info("Simulating click!");

        if (System.currentTimeMillis() - lastClickTime < 500) {
            AppLog.info("ignoring click, too soon!");
            return;
        }
        lastClickTime = System.currentTimeMillis();
        dispatchTouch(view, eventX, eventY, MotionEvent.ACTION_DOWN);
        dispatchTouch(view, eventX, eventY, MotionEvent.ACTION_UP);
    }

    /**
     * Builds a single-pointer event with eventTime 1000 ms after downTime and meta state 0, then
     * dispatches it straight to the given view.
     */
    private void dispatchTouch(View view, float eventX, float eventY, int actionType) {
        AppLog.info("Simulating touch at " + eventX + "/" + eventY + ", action " + actionType);
        MotionEvent motionEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 1000,
                actionType,
                eventX,
                eventY,
                0);
        view.dispatchTouchEvent(motionEvent);
    }

    /**
     * The one place that names the view whose focus gates the cursor drawing and key routing.
     */
    private View getAllowedFocusView() {
        return webView;
    }

    /**
     * Returns false when the WebView lacks focus or the action is neither down nor up, leaving the
     * key to the caller. Otherwise it returns the overlay's own answer.
     */
    public boolean dispatchKey(KeyEvent event) {
        if (getAllowedFocusView().hasFocus()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return cursorOverlay.onKeyDown(event.getKeyCode(), event);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                return cursorOverlay.onKeyUp(event.getKeyCode(), event);
            }
        }
        return false;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Installs the web client and download listener. Until this is called, page events do not
     * reach the progress bar or the client.
     */
    public void setActivity(FragmentActivity act) {
        this.activity = act;
        webClient = new DownloadWebViewClient(webView, act) {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                progressBar.setVisibility(View.INVISIBLE);
                if (client != null) {
                    client.onPageFinished(url);
                }
            }

            @Override
            public void navigateTo(String url) {
                // Navigation proceeds unless a client exists and claims the URL.
                if (client == null || !client.shouldOverrideUrl(url)) {
                    super.navigateTo(url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                if (client != null) {
                    client.onPageStarted(url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                progressBar.setVisibility(View.INVISIBLE);
                if (client != null) {
                    client.onReceivedError(webResourceRequest, webResourceError);
                }
            }
        };
        webView.setWebViewClient(webClient);
        webView.setDownloadListener(new DownloadStartListener(getActivity()));
    }

    /**
     * Requests focus for the WebView. If it did not already have focus, the focus listener shows
     * the cursor and calls onFocusGained on the new client.
     */
    public void setClient(CursorClient client) {
        this.client = client;
        getAllowedFocusView().requestFocus();
    }

    /**
     * Callbacks for the host. shouldOverrideUrl and onButtonPressed return true to take over the
     * default handling.
     */
    public interface CursorClient {
        void onCursorScroll(CursorOverlay.Direction direction);

        boolean shouldOverrideUrl(String url);

        void onPageFinished(String url);

        void onPageStarted(String url, Bitmap favicon);

        void onReceivedError(WebResourceRequest webResourceRequest, WebResourceError webResourceError);

        boolean onButtonPressed(int keyCode);

        void onClick(float x, float y);

        void onFocusGained();
    }
}
