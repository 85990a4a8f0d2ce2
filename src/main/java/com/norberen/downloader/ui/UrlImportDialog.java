/*
 * Extends the download dialog so it fetches a favorites list from a URL and imports it instead of
 * keeping the file. ImportState tracks the import side alongside the inherited DownloadState. The
 * Import button validates the URL and starts the download with this dialog, and the COMPLETE
 * transition in setState checks the file's type and size and hands it to FavoritesIO. updateViews,
 * getErrorMessageRes and getSuccessMessage read importState, so it must be set before the state
 * change or refresh that displays it. newInstance relies on the shared isDownloading flag to keep
 * a second dialog from opening.
 */
package com.norberen.downloader.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import util.log.AppLog;
import com.norberen.downloader.download2.DownloadStarter;
import com.norberen.downloader.favorites.FavoritesIO;
import com.norberen.downloader.favorites.FavoritesManager;
import com.norberen.downloader.storage.FileUtils;
import com.norberen.downloader.storage.UrlUtils;
import com.troypoint.downloader.R;

import java.io.File;

public class UrlImportDialog extends DownloadDialog {

    // state
    ImportState importState = ImportState.ENTER_URL;
    /**
     * Set by the import callback before the view refresh that shows the success message; zero
     * until then.
     */
    int importedCount = 0;
    int duplicateCount = 0;

    /**
     * Returns null without showing anything while isDownloading is already set; otherwise sets
     * that flag and shows a new dialog.
     */
    public static UrlImportDialog newInstance(android.support.v4.app.FragmentActivity activity) {
        AppLog.debug("New dialog requested");
        if (isDownloading) {
            AppLog.debug("Currently showing, ignoring new request");
            return null;
        }

        isDownloading = true;

        UrlImportDialog dialog = new UrlImportDialog();
        dialog.show(activity.getSupportFragmentManager(), "UrlImportDialogFragment");

        return dialog;
    }

    /**
     * Counts are turned into strings for the format. For 5 added and 2 duplicates the duplicates
     * text gets "5" and "2"; with 0 duplicates the plain text gets only "5". A full favorites list
     * adds the limit note after a blank line.
     */
    public static String buildSuccessMessage(Context context, int importedCount, int duplicateCount) {
        String message;

        if (duplicateCount <= 0) {
            message = String.format(context.getString(R.string.dialog_url_import_success), importedCount + "");
        } else {
            message = String.format(context.getString(R.string.dialog_url_import_success_duplicates), importedCount + "", duplicateCount + "");
        }

        if (FavoritesManager.getInstance().isFull()) {
            message += "\n\n" + context.getString(R.string.dialog_favorites_import_reached_limit);
        }

        return message;
    }

    @Override
    protected void setState(DownloadState state) {
        // Repeated identical states are ignored, so the recursive ERROR calls below run once.
        if (this.state == state)
            return;

        // COMPLETE is handled here, not passed to super, so the downloaded file is checked and
        // imported before any success view appears.
        if (state == DownloadState.COMPLETE) {
            this.state = DownloadState.COMPLETE;

            // download finished, try to import the file
            final File file = downloadStatus.getFile();

            if (FileUtils.isImportableFile(file)) {
                // file type OK

                if (file.length() > 1024 * 1024) {
                    importState = ImportState.ERROR_FILESIZE;
                    // ERROR is not COMPLETE, so this recursive call goes to super.setState.
                    setState(DownloadState.ERROR);
                    file.delete(); // no longer need it
                } else {
                    // file size OK
                    importState = ImportState.IMPORTING;
                    // Shows the importing text while FavoritesIO works.
                    updateViews();

                    FavoritesIO.importFavorites(downloadStatus.getFile(), new FavoritesIO.ImportCallback() {

                        @Override
                        public void onImportFinished(boolean success, int addedItems, int duplicateItems) {
                            AppLog.debug("file import finished: " + addedItems + ", " + duplicateItems);
                            importState = success ? ImportState.DONE : ImportState.ERROR_IMPORTING;
                            // A success keeps the state COMPLETE, so this has no effect and the
                            // view refresh happens through updateViews after the counts are
                            // stored; a failure shows the import error.
                            setState(success ? DownloadState.COMPLETE : DownloadState.ERROR);

                            importedCount = addedItems;
                            duplicateCount = duplicateItems;
                            updateViews();

                            // The file is deleted after the import, whatever its result.
                            file.delete(); // no longer need it
                        }

                    });
                }

            } else {
                // Unsupported file type: the error view uses the file type message and the file is
                // deleted.
                importState = ImportState.ERROR_FILETYPE;
                setState(DownloadState.ERROR);
                file.delete(); // no longer need it
            }

        } else {
            super.setState(state);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_url_import;
    }

    /**
     * Chooses the view from importState: the URL entry panel, the importing text, the finished
     * view without open or delete buttons, or otherwise the inherited download display.
     */
    @Override
    protected void updateViews() {
        if (importState == ImportState.ENTER_URL) {
            AppLog.debug("updating display. State: enter URL");
            rootView.findViewById(R.id.dialog_download_root).setVisibility(View.GONE);
            rootView.findViewById(R.id.dialog_url_import_state_url_root).setVisibility(View.VISIBLE);
        } else if (importState == ImportState.IMPORTING) {
            downloadingText.setText(R.string.dialog_url_import_progress);
        } else if (importState == ImportState.DONE) {
            // state is set to COMPLETE directly so super.updateViews draws the finished layout
            // without a second pass through setState.
            state = DownloadState.COMPLETE;
            rootView.findViewById(R.id.btn_dialog_download_open).setVisibility(View.GONE);
            rootView.findViewById(R.id.btn_dialog_download_delete).setVisibility(View.GONE);
            super.updateViews();
            rootView.findViewById(R.id.btn_dialog_download_done).requestFocus();
        } else {
            AppLog.debug("updating display, state determined from downloadfragment");
            rootView.findViewById(R.id.dialog_download_root).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.dialog_url_import_state_url_root).setVisibility(View.GONE);
            super.updateViews();
        }
    }

    /**
     * The import errors map to their own texts; any other error, such as a failed download, keeps
     * the inherited message.
     */
    @Override
    protected int getErrorMessageRes() {
        if (importState == ImportState.ERROR_FILESIZE) {
            return R.string.error_import_filesize;
        } else if (importState == ImportState.ERROR_FILETYPE) {
            return R.string.error_import_filetype;
        } else if (importState == ImportState.ERROR_IMPORTING) {
            return R.string.error_import_parsing;
        } else {
            return super.getErrorMessageRes();
        }
    }

    @Override
    protected String getSuccessMessage() {
        AppLog.debug("getting success message: " + importedCount + ", " + duplicateCount);
        return buildSuccessMessage(getFragmentActivity(), importedCount, duplicateCount);
    }

    /**
     * ENTER_URL and DOWNLOADING mirror the dialog's panels; the ERROR_ values select error texts;
     * IMPORTING and DONE cover the work after the download.
     */
    protected enum ImportState {
        ENTER_URL, DOWNLOADING, ERROR_FILETYPE, ERROR_FILESIZE, ERROR_IMPORTING, IMPORTING, DONE
    }

    @Override
    protected boolean handleBack() {
        // Back dismisses the dialog unless a download or import is in progress; the inherited
        // handling runs and gives the result in every case.
        if (importState != ImportState.DOWNLOADING && importState != ImportState.IMPORTING) {
            dismiss();
        }

        return super.handleBack();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // rootView is read only after super.onCreateDialog returns.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.dialog_url_import_title);

        rootView.findViewById(R.id.btn_dialog_url_import_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlImportDialog.this.dismiss();
            }
        });

        rootView.findViewById(R.id.btn_dialog_url_import_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText urlInput = (EditText) rootView.findViewById(R.id.urlText);
                // The same normalization as the URL entry field is applied before validation.
                String url = UrlUtils.normalizeUrl(urlInput.getText().toString(), true);

                if (UrlUtils.isValidHttpUrl(url)) {
                    setUrl(url);
                    // Changing to DOWNLOADING before updateViews swaps the URL panel for the
                    // download panel.
                    importState = ImportState.DOWNLOADING;
                    updateViews();
                    DownloadStarter.startDownload(getFragmentActivity(), url, UrlImportDialog.this);
                } else {
                    Toast.makeText(getFragmentActivity(), R.string.toast_message_valid_url, Toast.LENGTH_SHORT).show();
                    urlInput.requestFocus();
                }
            }
        });

        // With the initial ENTER_URL state this shows the URL entry panel and hides the download
        // panel.
        updateViews();

        return dialog;
    }

    @Override
    public void onCancelled() {
        // A cancelled download is shown as an error; with ERROR_FILETYPE set, getErrorMessageRes
        // returns the file type text.
        importState = ImportState.ERROR_FILETYPE;
        setState(DownloadState.ERROR);
        updateViews();
    }

}
