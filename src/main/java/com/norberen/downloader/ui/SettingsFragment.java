/*
 * Presents the app's preference screen and adds behaviour the XML preferences cannot express
 * alone. Tapping the download folder entry opens a text dialog whose Save button routes the entry
 * through saveDownloadFolder, which checks it with isValidFolder and stores either it or the
 * "Downloader" fallback through AppVersion. Turning JavaScript on is held back by the checkbox
 * listener until showJsWarning's Yes button stores the setting and ticks the box itself. On an
 * Amazon device where AmazonUtils.isInstalled is false, the autobrowse and JavaScript checkboxes
 * are disabled.
 */
package com.norberen.downloader.ui;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import util.log.AppLog;
import com.norberen.downloader.base.BackBlocker;
import com.norberen.downloader.settings.AppVersion;
import com.norberen.downloader.storage.AmazonUtils;
import com.norberen.downloader.storage.DeviceUtils;
import com.norberen.downloader.ui.components.DialogHelper;
import com.troypoint.downloader.R;

import java.io.File;

public class SettingsFragment extends android.support.v7.preference.PreferenceFragmentCompat implements BackBlocker {

    /**
     * Shows the confirmation that gates JavaScript; No only closes the dialog, so the box stays
     * unticked because the change listener already rejected the click.
     */
    private void showJsWarning() {
        final DialogHelper.DialogWrapper dialog = DialogHelper.createOkCancelLeftDialog(getFragmentActivity(),
                R.string.settings_dialog_js_warning_title, R.string.settings_dialog_js_warning_message);

        dialog.setLeftButtonDismiss(R.string.btn_no);
        dialog.setRightButton(R.string.btn_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setting is stored here rather than by the preference framework, because the
                // change listener returned false for the enabling click.
                AppVersion.setJavaScriptEnabled(getFragmentActivity(), true);
                dialog.dismiss();

                // enable in GUI as well
                CheckBoxPreference jsPref = (CheckBoxPreference) findPreference("enable_js");
                if (jsPref != null) {
                    // setChecked only updates the box and does not call the change listener, so
                    // this does not reopen the warning.
                    jsPref.setChecked(true);
                }
            }
        });
        dialog.show();
        // Focus starts on No, so pressing select straight away declines.
        dialog.requestFocusOn(R.id.btn_dialog_left);
    }

    private void saveDownloadFolder(String path) {
        // Returns early when the fragment has no activity, since the toasts and AppVersion calls
        // below need one.
        if (getFragmentActivity() == null)
            return;
        // An empty entry shows the short toast and is replaced by "Downloader", which then goes
        // through the same check and may be created.
        if (path.length() == 0) {
            Toast.makeText(getFragmentActivity(), R.string.error_settings_invalid_path, Toast.LENGTH_SHORT).show();
            path = "Downloader";
        }
        if (isValidFolder(path)) {
            AppVersion.setDownloadFolder(getFragmentActivity(), path);
        } else {
            AppLog.debug("Invalid path entered");
            Toast.makeText(getFragmentActivity(), R.string.error_settings_invalid_path, Toast.LENGTH_LONG).show();
            // A rejected path is not kept; the fallback is stored without being checked, so the
            // setting never holds the rejected text.
            AppVersion.setDownloadFolder(getFragmentActivity(), "Downloader");
        }
    }

    /**
     * Resolves the path under external storage and returns true only if it ends up as an existing
     * directory or one mkdirs manages to create; mkdirs can therefore run as a side effect.
     */
    private boolean isValidFolder(String path) {
        if (path.length() == 0) {
            AppLog.debug("Path is empty");
            return false;
        }
        // Also rejects anything merely starting with "..", such as "..x".
        if (path.startsWith("..") || path.equals(".")) {
            AppLog.debug("Path is . or .. or similar");
            return false;
        }
        File targetDir = new File(Environment.getExternalStorageDirectory(), path);
        // Catches entries that resolve to the storage root itself, for example "/", which File
        // joins to the root path with its trailing slash dropped.
        if (targetDir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            AppLog.debug("User found a way to enter /sdcard as path...");
            return false;
        }
        if (!targetDir.exists()) {
            AppLog.debug("Folder not existing, trying to create");
            return targetDir.mkdirs();
        } else if (targetDir.exists() && !targetDir.isDirectory()) {
            AppLog.debug("Entered path exists, but is no directory (file)");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Every findPreference call below expects these keys in R.xml.preferences; the unchecked
        // results would throw if a key were absent.
        addPreferencesFromResource(R.xml.preferences);

        findPreference("downloadfolder").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // open folder selection dialog

                final DialogHelper.DialogWrapper dialog = DialogHelper.createOkCancelMessageDialog(getFragmentActivity(), R.string.settings_dialog_folder_title, R.layout.dialog_settings_folder);
                final EditText folderInput = (EditText) dialog.findView(R.id.editText_settings_folder);

                // The dialog opens with the currently stored folder so small edits are easy.
                folderInput.setText(AppVersion.getDownloadFolder(getFragmentActivity()));

                dialog.setRightButtonDismiss(R.string.btn_cancel);
                dialog.setLeftButton(R.string.btn_save, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDownloadFolder(folderInput.getText().toString());
                        dialog.dismiss();
                    }
                });

                // The Done key only moves focus to Save and hides the keyboard; the folder is
                // saved only when Save is clicked.
                folderInput.setImeActionLabel(SettingsFragment.this.getString(R.string.keyboard_label_done), EditorInfo.IME_ACTION_DONE);
                folderInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        dialog.getLeftButton().requestFocus();
                        DeviceUtils.hideKeyboardFrom(getFragmentActivity(), folderInput);
                        return true;
                    }
                });

                dialog.show();
                return true;
            }
        });

        final CheckBoxPreference jsPref = (CheckBoxPreference) findPreference("enable_js");
        jsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false for the enabling click leaves the box unticked until
                // showJsWarning confirms; returning true when disabling lets the framework store
                // the new value.
                if ((Boolean) newValue) {
                    // enabling needs confirmation first
                    showJsWarning();
                    return false;
                }

                // disabling is allowed straight ahead
                return true;
            }
        });

        // disable autobrowse and JavaScript where browsing isn't supported
        if (AmazonUtils.isAmazonDevice(getFragmentActivity()) && !AmazonUtils.isInstalled()) {
            ((CheckBoxPreference) findPreference("autobrowse")).setEnabled(false);
            jsPref.setEnabled(false);
        }

    }

    /**
     * This screen never blocks the back key.
     */
    @Override
    public boolean isBackBlocked() {
        return false;
    }
}
