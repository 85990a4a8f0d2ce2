/*
 * Shows one web page in a WebView that stays hidden behind a progress bar until the page finishes.
 * When the main page fails it shows an error layout with a retry button, and remote keys can
 * scroll, page or go home. The address and JavaScript flag come from a Bundle made by
 * createArguments and read by loadArguments, and onCreateView uses both fields. The hasError flag
 * links the error, finish and retry callbacks.
 */
package com.norberen.downloader.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norberen.downloader.MainActivity;
import com.norberen.downloader.base.BaseFragment;
import com.troypoint.downloader.R;

import util.log.AppLog;

/**
 * Base class for loading web pages in the current WebView
 */
public class BaseWebViewFragment extends BaseFragment {
    protected WebView webView;
    protected String url;
    /**
     * Set by a load error of the page itself and checked in onPageFinished, which still fires
     * after an error, so the page stays hidden.
     */
    boolean hasError = false;
    protected boolean javascriptEnabled = false;

    /**
     * Stores the values under "url" and "javascript", the same keys loadArguments reads back.
     */
    public static Bundle createArguments(String url, boolean enableJavascript){
        Bundle args = new Bundle();
        args.putBoolean("javascript", enableJavascript);
        args.putString("url", url);

        return args;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_base_webview, container, false);

        // Reset for each new view, so an error from an earlier view does not keep the new page
        // hidden.
        hasError = false;
        AppLog.log("Loading about url " + url);

        view.findViewById(R.id.about_progressBar).setVisibility(View.VISIBLE);
        view.findViewById(R.id.about_layout_error).setVisibility(View.GONE);

        webView = (WebView)view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(javascriptEnabled);

        //View is hidden on start, and only displayed when finished loading
        webView.setVisibility(View.INVISIBLE);

        webView.loadUrl(url);

        // Looked up once and captured by the callbacks below, so they always act on this view's
        // error layout and progress bar.
        final View errorLayout = view.findViewById(R.id.about_layout_error);
        final View progressBar = view.findViewById(R.id.about_progressBar);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                AppLog.log("Finished loading about url");

                // On success, focus goes to the fragment's root view when one exists, so that it
                // receives key presses.
                if(!hasError){
                    //Hide the progress bar and display the page content
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    if(getRootView() != null)
                        getRootView().requestFocus();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed image or script does not hide a page that loaded.
                if (!request.isForMainFrame()) {
                    return;
                }
                AppLog.log("Error loading about url");
                hasError = true;
                // The layouts are changed only while the fragment still has a root view, but the
                // flag is set either way, so a later onPageFinished still keeps the page hidden.
                if(getRootView() != null){
                    errorLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.INVISIBLE);
                    // A fresh listener is set on each main-frame error; retry clears the flag and
                    // reloads the fragment's url field, so a failure during that reload shows the
                    // error layout again.
                    errorLayout.findViewById(R.id.btn_about_retry).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppLog.log("Retry button pressed");
                            hasError = false;
                            //Hide the error view and display the progress bar again
                            errorLayout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            //Continue loading the page
                            webView.loadUrl(url);
                        }
                    });
                }
                super.onReceivedError(view, request, error);
            }
        });

        view.setFocusable(true);
        // Each key handled below returns true on both press and release, so the release is not
        // passed on, but acts only on ACTION_DOWN; repeated presses from a held key keep acting.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                AppLog.log("OnKey " + keyCode);
                //Handle D-Pad up and down for scrolling
                if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){ //scroll down
                    // canScrollVertically(1) is false at the bottom, so presses there are
                    // swallowed without moving; each press moves 50 pixels, e.g. three presses
                    // scroll 150.
                    if(event.getAction() == KeyEvent.ACTION_DOWN && webView.canScrollVertically(1)) {
                        webView.scrollBy(0, 50);
                    }
                    return true;
                }
                if(keyCode == KeyEvent.KEYCODE_DPAD_UP){ //scroll up
                    if(event.getAction() == KeyEvent.ACTION_DOWN && webView.canScrollVertically(-1)) {
                        webView.scrollBy(0, -50);
                    }
                    return true;
                }
                //Handle rewind / fast forward and page keys for paging
                if((keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_PAGE_UP)){ //page up
                    // pageUp(false) moves by half a page rather than jumping to the top; rewind
                    // and page-up keys share this branch.
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        webView.pageUp(false);
                    }
                    return true;
                }
                if((keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_PAGE_DOWN)){ //page down
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        webView.pageDown(false);
                    }
                    return true;
                }
                // Assumes the host activity is MainActivity, because the cast fails with any other
                // host.
                if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((MainActivity)getHostActivity()).resetToHome();
                    }
                    return true;
                }

                return false;
            }

        });
        return view;
    }

    /**
     * Only logs the key code; whether it is consumed is left to BaseFragment.
     */
    @Override
    public boolean consumesKeyCode(int keyCode) {
        AppLog.log("Fragment KeyPress " + keyCode);

        return super.consumesKeyCode(keyCode);
    }

    @Override
    public void loadArguments(Bundle bundle) {
        // Reads the keys written by createArguments; a missing "javascript" entry gives false and
        // a missing "url" gives null.
        url = bundle.getString("url");
        javascriptEnabled = bundle.getBoolean("javascript");
    }

}
