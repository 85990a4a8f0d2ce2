/*
 * Shows a two-button dialog for a URL that is a page rather than a file. The right button closes
 * the dialog and passes the URL to MainActivity.openInBrowser, so the activity given must be a
 * MainActivity. The left button only closes it.
 */
package com.norberen.downloader.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.norberen.downloader.MainActivity;
import com.norberen.downloader.ui.components.DialogHelper;
import com.troypoint.downloader.R;

/**
 * Asked when a URL leads to a web page rather than a file: open it in the app's browser, or
 * cancel.
 */
public class UrlChoiceDialog {

    private final Activity activity;
    private final String url;

    public UrlChoiceDialog(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void show() {
        final DialogHelper.DialogWrapper dialog = DialogHelper.createOkCancelLeftDialog(activity,
                R.string.dialog_url_choice_title, R.string.dialog_url_choice_message);
        // The message resource is formatted again, this time with the URL, and replaces the text
        // the factory set.
        dialog.setMessage(activity.getString(R.string.dialog_url_choice_message, url));
        dialog.setLeftButtonDismiss(R.string.btn_cancel);
        dialog.setRightButton(R.string.dialog_url_choice_browser, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((MainActivity) activity).openInBrowser(url);
            }
        });
        dialog.show();
        // Focus starts on the browser button, so the default choice opens the page.
        dialog.requestFocusOn(R.id.btn_dialog_right);
    }
}
