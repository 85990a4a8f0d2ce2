/*
 * Holds the URL entry field and download button, the usual start of a single download. Enter on a
 * hardware keyboard, the soft keyboard action and the button, once storage permission is granted,
 * all lead to submitUrl. submitUrl normalizes the text, writes it back into the field and starts a
 * DownloadDialog-backed download only for a valid HTTP URL. setUrl may run before the view exists,
 * so the URL is parked in pendingUrl and applied in onCreateView.
 */
package com.norberen.downloader.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import util.log.AppLog;
import com.norberen.downloader.base.BaseFragment;
import com.norberen.downloader.download2.DownloadStarter;
import com.norberen.downloader.storage.DeviceUtils;
import com.norberen.downloader.storage.StoragePermission;
import com.norberen.downloader.storage.UrlUtils;
import com.troypoint.downloader.R;

public class UrlEntryFragment extends BaseFragment {

    /**
     * Null until onCreateView runs, which setUrl uses to decide whether to buffer.
     */
    EditText urlInput;

    /**
     * URL handed to setUrl before the view existed; it is cleared once placed in the field.
     */
    String pendingUrl;

    private void submitUrl() {
        // The normalized text replaces what the user typed, so they see exactly what was checked
        // and downloaded.
        String url = UrlUtils.normalizeUrl(urlInput.getText().toString(), true);
        urlInput.setText(url);

        // An invalid URL gives no message here; focus goes back to the field for correction.
        if (!UrlUtils.isValidHttpUrl(url)) {
            urlInput.requestFocus();
            return;
        }

        DownloadDialog download = DownloadDialog.newInstance(getFragmentActivity(), url, null);
        // No download starts when newInstance returns null.
        if (download != null) {
            DownloadStarter.startDownload(getFragmentActivity(), url, download);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        final Button downloadButton = (Button) rootView.findViewById(R.id.downloadButton);
        urlInput = (EditText) rootView.findViewById(R.id.urlText);

        // enter key on a hardware keyboard
        urlInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event with the enter button
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    AppLog.debug("Enter!");
                    submitUrl();
                    return true;
                }
                return false;
            }
        });

        // soft keyboard on touch
        urlInput.setImeActionLabel(getString(R.string.home_keyboard_label_enter), EditorInfo.IME_ACTION_NEXT);
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                AppLog.debug("ImeAction! " + actionId);
                // Only the Next action, labelled as the enter key above, submits; returning false
                // leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    submitUrl();
                    DeviceUtils.hideKeyboard(getFragmentActivity());
                }
                return false;
            }
        });

        // normalization
        urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Normalizes the text whenever the field loses focus, so it matches what submitUrl
                // would use.
                if (!hasFocus) {
                    urlInput.setText(UrlUtils.normalizeUrl(urlInput.getText().toString(), true));
                }
            }
        });

        // downloads
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideKeyboard(getFragmentActivity());

                // A true result means permission is already held and submission happens at once;
                // otherwise the callback submits after a grant or shows a toast on denial.
                if (StoragePermission.requestStoragePermission(getFragmentActivity(), new StoragePermission.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        submitUrl();
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(getFragmentActivity(), R.string.toast_downloadbutton_storage_permission_required, Toast.LENGTH_SHORT).show();
                    }
                })) {
                    // Already granted
                    submitUrl();
                }
            }
        });

        if (pendingUrl != null) {
            urlInput.setText(pendingUrl);
            pendingUrl = null;
        }

        // Initial focus goes to the button rather than the URL field.
        downloadButton.requestFocus();

        return rootView;
    }

    public void setUrl(String url) {
        if (urlInput != null) {
            urlInput.setText(url);
        } else {
            // view not created yet, applied once it is
            pendingUrl = url;
        }
    }

}
