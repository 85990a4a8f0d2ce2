/*
 * Hosts a cursor-driven WebView browser with a URL bar, takes key events from MainActivity, and
 * sends every navigation through loadUrl so each address is normalized first. onCreateView wires a
 * CursorClient that passes focus between the page overlay and the top bar, opens the browser menu,
 * keeps the URL bar in step with page loads and reapplies the zoom scale after each page. The url
 * field is shared state: setUrl can store it before the view exists, and onCreateView loads it
 * once the WebView is ready. A fullscreen flag switches the activity's fullscreen mode, hides the
 * top bar and saves or restores padding, and onDestroyView turns it back off.
 */
package com.norberen.downloader.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norberen.downloader.MainActivity;
import com.norberen.downloader.base.BaseFragment;
import com.norberen.downloader.favorites.FavoritesManager;
import com.norberen.downloader.settings.AppVersion;
import com.norberen.downloader.model.Favorite;
import com.norberen.downloader.storage.AmazonUtils;
import com.norberen.downloader.storage.DeviceUtils;
import com.norberen.downloader.storage.PaddingSaver;
import com.norberen.downloader.storage.UrlUtils;
import com.norberen.downloader.ui.components.CursorOverlay;
import com.norberen.downloader.ui.components.CursorWebview;
import com.norberen.downloader.ui.components.DialogHelper;
import com.norberen.downloader.ui.dialog.FavoriteSaveDialog;
import com.norberen.downloader.ui.menu.BrowserMenuDialog;
import com.troypoint.downloader.R;

import util.log.AppLog;

public class BrowserFragment extends BaseFragment implements MainActivity.KeyEventHandler {

    View rootView;
    CursorWebview cursorWebView;
    EditText urlText;
    /**
     * Address loaded when the view is created; setUrl can replace it beforehand, and
     * loadUrlFromInput and syncUrlFromWebView overwrite it later.
     */
    String url = "http://www.google.com";

    /**
     * Zoom scale read from the WebView in onCreateView; onPageFinished reapplies it as a
     * percentage, so 1.0 becomes setInitialScale(100).
     */
    float scale = 1f;

    boolean fullscreen = false;
    /**
     * Keeps the fragment view's padding while fullscreen zeroes it, so toggleFullscreen can put
     * the same values back.
     */
    PaddingSaver fullscreenHelper = new PaddingSaver();

    /**
     * Every listener callback acts on cursorWebView, so this must only run after onCreateView has
     * assigned it.
     */
    private void showBrowserMenu() {
        new BrowserMenuDialog(getFragmentActivity(), new BrowserMenuDialog.MenuListener() {
            @Override
            public void onAddFavorite() {
                // Capacity is checked first, so no save dialog opens when the list is full.
                if (FavoritesManager.getInstance().isFull()) {
                    Toast.makeText(getFragmentActivity(), R.string.toast_maximum_favorites_reached, Toast.LENGTH_LONG).show();
                    return;
                }
                String title = cursorWebView.getWebView().getTitle();
                // A page without a title gives null, which becomes an empty string so the Favorite
                // never gets a null title.
                title = (title == null) ? "" : title;
                Favorite fav = new Favorite(title, cursorWebView.getWebView().getUrl());
                FavoriteSaveDialog.showSaveDialog(getFragmentActivity(), fav, false, new FavoriteSaveDialog.SaveListener() {
                    @Override
                    public void onSaved() {
                        Toast.makeText(getFragmentActivity(), R.string.browser_favorite_saved_toast, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFavoriteSelected(Favorite favorite) {
                if (favorite != null) {
                    setUrl(favorite.getUrl());
                }
            }

            @Override
            public void onToggleJavascript() {
                // Flips the current setting, reloads so the page runs under the new setting, and
                // stores the choice through AppVersion.
                boolean enabled = !cursorWebView.getWebView().getSettings().getJavaScriptEnabled();
                cursorWebView.getWebView().getSettings().setJavaScriptEnabled(enabled);
                cursorWebView.getWebView().reload();
                AppVersion.setJavaScriptEnabled(getFragmentActivity(), enabled);
            }

            @Override
            public void onHelp() {
                showHelpDialog();
            }

            @Override
            public void onFullscreen() {
                toggleFullscreen();
            }

            @Override
            public void onZoomIn() {
                cursorWebView.getWebView().zoomIn();
            }

            @Override
            public void onZoomOut() {
                cursorWebView.getWebView().zoomOut();
            }
        }).show();
    }



    /**
     * Copies the URL bar text into the field before loading, so url holds what the user typed even
     * before the page reports its own address.
     */
    private void loadUrlFromInput() {
        url = urlText.getText().toString();
        loadUrl(url);
    }

    private void showHelpDialog() {
        // Chooses one of two instruction images depending on a device check.
        int instructionsResId = AmazonUtils.isAmazonDevice(getContext())
                ? R.drawable.browser_instructions_amazon : R.drawable.browser_instructions;
        DialogHelper.createImageDialog(getFragmentActivity(), R.string.browser_dialog_help_title, instructionsResId).show();
    }

    /**
     * Single path for navigation: shouldOverrideUrl, setUrl, the URL bar and the initial load all
     * arrive here, so every address passes through UrlUtils.normalizeUrl. The parameter shadows
     * the field, so this does not change url.
     */
    private void loadUrl(String url) {
        AppLog.log("Loading url " + url);
        String normalized = UrlUtils.normalizeUrl(url, true);
        cursorWebView.getWebView().loadUrl(normalized);
    }

    /**
     * The flag and the activity's fullscreen mode flip first, even when the view is gone; only the
     * layout changes are skipped in that case.
     */
    private void toggleFullscreen() {
        fullscreen = !fullscreen;
        ((MainActivity) getFragmentActivity()).setFullScreen(fullscreen);

        if (getView() == null) return;

        View topLayout = rootView.findViewById(R.id.layout_browser_top);
        if (fullscreen) {
            // Padding is saved before it is zeroed, so the other branch restores the same values.
            fullscreenHelper.savePadding(getView());
            rootView.setPadding(0, 0, 0, 0);
            if (topLayout != null) {
                topLayout.setVisibility(View.GONE);
            }

        } else {
            fullscreenHelper.restorePadding(getView());
            if (topLayout != null) {
                topLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Called after back and forward navigation and on back or play/pause keys; the field and the
     * URL bar both take whatever getUrl returns at that moment.
     */
    private void syncUrlFromWebView() {
        url = cursorWebView.getWebView().getUrl();
        urlText.setText(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("OnCreateView");
        rootView = inflater.inflate(R.layout.fragment_browser, container, false);
        cursorWebView = (CursorWebview) rootView.findViewById(R.id.cursorwebview);
        cursorWebView.setActivity(getFragmentActivity());
        // Taken before any page loads, this is the scale onPageFinished returns pages to.
        scale = cursorWebView.getWebView().getScale();

        // The top bar's descendant focusability is what hands focus between the URL bar and the
        // cursor overlay.
        final ViewGroup topLayout = (ViewGroup) rootView.findViewById(R.id.layout_browser_top);

        cursorWebView.setClient(new CursorWebview.CursorClient() {

            @Override
            public void onCursorScroll(CursorOverlay.Direction direction) {
                // When the cursor reaches an edge whose direction is no longer enabled, focus
                // leaves the page: UP re-enables activity navigation and moves focus to the URL
                // bar, LEFT returns to the home screen. Both are ignored in fullscreen, where the
                // top bar is hidden.
                switch (direction) {
                    case UP:
                        if (fullscreen) break;
                        if (!direction.isEnabled()) {
                            AppLog.log("Releasing focus up");
                            ((MainActivity) getFragmentActivity()).setNavigationEnabled(true);
                            topLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            urlText.requestFocus(View.FOCUS_UP);
                        }
                        break;
                    case LEFT:
                        if (fullscreen) break;
                        if (!direction.isEnabled()) {
                            AppLog.log("Releasing focus left");
                            topLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                            ((MainActivity) getFragmentActivity()).resetToHome();
                        }
                        break;
                }
            }

            @Override
            public boolean onButtonPressed(int keyCode) {
                // Menu and escape return true and are consumed; back and play/pause only refresh
                // the URL bar and fall through to false, so they are not consumed.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        showBrowserMenu();
                        return true;
                    case KeyEvent.KEYCODE_ESCAPE:
                        topLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                        ((MainActivity) getFragmentActivity()).resetToHome();
                        return true;
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        syncUrlFromWebView();
                        break;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrl(String url) {
                loadUrl(url);
                // Returning true keeps the WebView from loading the link itself, so every
                // navigation passes through loadUrl.
                return true;
            }

            @Override
            public void onFocusGained() {
                // Counterpart of the release in onCursorScroll: activity navigation is disabled
                // and the top bar's children are blocked from focus, so keys stay on the overlay.
                AppLog.log("Locking focus to overlay");
                ((MainActivity) getFragmentActivity()).setNavigationEnabled(false);

                topLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }

            @Override
            public void onClick(float x, float y) {
                // A click anywhere on the page opens the menu; x and y are not used.
                showBrowserMenu();
            }

            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                urlText.setText(url);
            }

            @Override
            public void onPageFinished(String url) {
                if (url == null) return;

                // For one host the zoom is forced to 170 percent unless the scale already equals
                // 1.7; other pages return to the scale captured in onCreateView, e.g. a captured
                // 1.5 gives setInitialScale(150). The int cast truncates, so 1.255 gives 125.
                if (UrlUtils.stripWww(url).startsWith("kodi.tv") && cursorWebView.getWebView().getScale() != 1.7f) {
                    AppLog.log("Kodi page detected");
                    cursorWebView.getWebView().setInitialScale(170);
                }
                else if (cursorWebView.getWebView().getScale() != scale) {
                    cursorWebView.getWebView().setInitialScale((int)(100 * BrowserFragment.this.scale));
                }

            }

            @Override
            public void onReceivedError(WebResourceRequest request, WebResourceError error) {

            }
        });




        urlText = (EditText) rootView.findViewById(R.id.urlText);
        urlText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter loads, so the matching key-up does not trigger a
                // second load.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    AppLog.log("Enter!");
                    loadUrlFromInput();
                    return true;
                }
                return false;
            }
        });
        // The keyboard's action key is registered as IME_ACTION_NEXT, which onEditorAction treats
        // as submit.
        urlText.setImeActionLabel(getString(R.string.browser_keyboard_label_enter), EditorInfo.IME_ACTION_NEXT);
        urlText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                AppLog.log("ImeAction! " + actionId);
                // Returns false even after loading, so the editor action is not consumed.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    loadUrlFromInput();
                    DeviceUtils.hideKeyboard(getFragmentActivity());
                }
                return false;
            }
        });




        // Loads whatever url holds at creation: the default address or one stored earlier by
        // setUrl.
        if (url != null) {
            AppLog.log("Initially loading url " + url);
            loadUrl(url);
        }

        //Various UI buttons
        rootView.findViewById(R.id.button_browserfragment_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrlFromInput();
                DeviceUtils.hideKeyboard(getFragmentActivity());
            }
        });

        // Back, forward and help are looked up with null checks, so the layout may omit them.
        View backButton = rootView.findViewById(R.id.button_browserfragment_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cursorWebView.getWebView().goBack();
                    syncUrlFromWebView();
                }
            });
        }

        View forwardButton = rootView.findViewById(R.id.button_browserfragment_forward);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cursorWebView.getWebView().goForward();
                    syncUrlFromWebView();
                }
            });
        }

        View helpButton = rootView.findViewById(R.id.button_browserfragment_help);
        if (helpButton != null) {
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBrowserMenu();
                }
            });
        }

        return rootView;
    }

    /**
     * Key events from MainActivity go straight to the cursor view, whose result says whether the
     * event was consumed.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return cursorWebView.dispatchKey(event);
    }

    /**
     * Loads only when both the WebView and the URL bar exist; before onCreateView the address is
     * just stored, and onCreateView loads it.
     */
    public void setUrl(String url) {
        if (url != null && cursorWebView != null) {
            if (urlText != null) {
                loadUrl(url);
            }
        }
        this.url = url;
    }

    @Override
    public boolean consumesKeyCode(int keyCode) {
        // Menu opens the browser menu and is reported consumed; other keys defer to BaseFragment.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showBrowserMenu();
            return true;
        }
        return super.consumesKeyCode(keyCode);
    }

    /**
     * Navigates the WebView back and returns true in every case, so back is reported blocked even
     * when there is no history.
     */
    @Override
    public boolean isBackBlocked() {
        AppLog.log("onBackPressed");
        cursorWebView.getWebView().goBack();
        return true;
    }

    @Override
    public void onDestroyView() {
        // Leaves fullscreen before the superclass handles onDestroyView(), so the activity is not
        // left in fullscreen after this screen goes away.
        if (fullscreen) toggleFullscreen();
        super.onDestroyView();
    }
}
