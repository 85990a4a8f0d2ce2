/*
 * Shows a single download's progress in a dialog that can't be cancelled, and moves between four
 * states: waiting, downloading, complete and error. newInstance lets only one dialog exist at a
 * time through the static isDownloading flag, which onDismiss clears. The dialog binds to a
 * DownloadRegistry task by UUID, either at creation or when the DownloadStarter callback supplies
 * one, and that task's listener drives setState, which calls updateViews to swap the visible panel
 * and then moves focus to the state's main button. onError(int) shows an error from a reason code,
 * and onCancelled sends the URL to a browser or offers a choice dialog.
 */
package com.norberen.downloader.ui;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norberen.downloader.MainActivity;
import com.norberen.downloader.download.DownloadTaskListener;
import com.norberen.downloader.download.DownloadRegistry;
import com.norberen.downloader.download.DownloadTask;
import com.norberen.downloader.download2.DownloadStarter;
import com.norberen.downloader.settings.AppVersion;
import com.norberen.downloader.storage.AmazonUtils;
import com.norberen.downloader.storage.FileUtils;
import com.norberen.downloader.ui.dialog.UrlChoiceDialog;
import com.troypoint.downloader.R;

import java.io.File;

import util.log.AppLog;

public class DownloadDialog extends AppCompatDialogFragment implements DownloadStarter.DownloadCallback {


    /**
     * Guard shared by all instances: newInstance sets it and onDismiss clears it, so a request
     * made while a dialog is open returns null.
     */
    public static boolean isDownloading = false;

    /**
     * Returns null when a dialog is already showing, so callers must handle null; otherwise shows
     * the new dialog under the tag downloadDialog.
     */
    public static DownloadDialog newInstance(FragmentActivity activity, String url, String statusUuid) {
        AppLog.log("New dialog requested for " + url);
        if (DownloadDialog.isDownloading) {
            AppLog.log("Currently downloading, ignoring new request");
            return null;
        }

        DownloadDialog.isDownloading = true;
        DownloadDialog d = create(url, statusUuid);
        d.initArguments(url, statusUuid);
        d.show(activity.getSupportFragmentManager(), "downloadDialog");
        return d;
    }

    protected enum DownloadState {
        INIT,
        DOWNLOADING,
        COMPLETE,
        ERROR
    }

    //Arguments
    String url;
    String statusUuid;
    /**
     * Reason code from onError(int), read only when no task is bound.
     */
    Integer errorCode = null;

    //UI Elements
    View rootView;
    TextView downloadingText;
    ProgressBar progressBar;
    File downloadedFile;
    /**
     * Null until onCreateDialog or setState assigns it, so the first setState call always passes
     * the equality check.
     */
    DownloadState state;


    /**
     * Task from DownloadRegistry; stays null until bindDownload runs.
     */
    DownloadTask downloadStatus;

    static DownloadDialog create(String url, String statusUuid) {
        DownloadDialog d = new DownloadDialog();
        d.initArguments(url, statusUuid);
        return d;
    }

    /**
     * Needs a bound task: its percent sets the bar, and its progress text fills the
     * home_progress_title format.
     */
    private void updateProgress() {
        progressBar.setProgress(downloadStatus.getPercent());
        String progressText = downloadStatus.getProgressText();
        downloadingText.setText(String.format(getString(R.string.home_progress_title), progressText));

    }


    /**
     * Maps DownloadManager status codes to dialog states; -1 counts as an error, and any code not
     * listed, such as STATUS_PAUSED, leaves the state unchanged.
     */
    private void updateStateFromDownload() {
        if (downloadStatus == null) return;
        int downloadStatusState = downloadStatus.getStatus();
        DownloadState state;
        switch (downloadStatusState) {
            case DownloadManager.STATUS_RUNNING:
                state = DownloadState.DOWNLOADING;
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                state = DownloadState.COMPLETE;
                break;
            case DownloadManager.STATUS_FAILED:
            case -1:
                state = DownloadState.ERROR;
                break;
            case DownloadManager.STATUS_PENDING:
                state = DownloadState.INIT;
                break;
            default:
                return;
        }
        setState(state);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to the default URL string when the argument is missing.
            url = getArguments().getString("url", getString(R.string.home_url_default));
            statusUuid = getArguments().getString("downloadStatusUuid");

        } else {
            url = statusUuid = null;
        }
    }

    protected void setState(DownloadState state) {
        // Repeating the current state returns early, so onProgress can call this on every tick
        // without relaying out or refocusing.
        if (this.state == state) return;
        AppLog.log("Setting state: " + state);
        this.state = state;
        //Make sure we're focused on the appropriate button in this state
        updateViews();

        // updateViews already skipped without a view; this check also guards the focus step.
        if (rootView == null) return;
        View target = null;
        // Focus goes to cancel while waiting or running, to open when complete and to close on
        // error.
        switch (this.state) {
            case INIT:
            case DOWNLOADING:
                target = rootView.findViewById(R.id.btn_dialog_download_cancel);
                break;
            case COMPLETE:
                target = rootView.findViewById(R.id.btn_dialog_download_open);
                break;
            case ERROR:
                target = rootView.findViewById(R.id.btn_close);
                break;
        }
        target.requestFocus();
    }


    @Override
    public void onError(int reason) {
        // With a bound task and a view, the task's own status decides the state; otherwise the
        // reason code is kept for getErrorMessageRes and the error panel is requested.
        if (downloadStatus != null && rootView != null) {
            updateStateFromDownload();
        } else {
            this.errorCode = reason;
            setState(DownloadState.ERROR);
        }
    }

    @Override
    public void onError(String uuid) {
        // Receives the UUID of a registry task and attaches to it, as onCreateDialog does at
        // creation.
        bindDownload(uuid);
    }

    protected int getLayoutId() {
        return R.layout.dialog_download;
    }

    protected void updateViews() {
        // setState can call this before onCreateDialog or after detach; both cases skip without
        // touching views.
        if (rootView == null || this.getFragmentActivity() == null) {
            AppLog.log("Not updating display, no activity or root rootView");
            return;
        }
        TextView successText = (TextView) rootView.findViewById(R.id.successText);
        TextView sourcesText = (TextView) rootView.findViewById(R.id.sourcesText);
        TextView errorText = (TextView) rootView.findViewById(R.id.errorText);

        // Exactly one of the three panels is visible per state; INIT switches panels but leaves
        // the children of the downloading panel as they are.
        switch (state) {
            case INIT:
                rootView.findViewById(R.id.dialog_download_state_downloading_root).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.dialog_download_state_complete_root).setVisibility(View.GONE);
                rootView.findViewById(R.id.dialog_download_state_error_root).setVisibility(View.GONE);
                break;
            case DOWNLOADING:
                rootView.findViewById(R.id.dialog_download_state_downloading_root).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.dialog_download_state_complete_root).setVisibility(View.GONE);
                rootView.findViewById(R.id.dialog_download_state_error_root).setVisibility(View.GONE);
                successText.setVisibility(View.INVISIBLE);
                sourcesText.setVisibility(View.GONE);
                downloadingText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(ProgressBar.VISIBLE);
                // With a bound task the bar is determinate and filled from the task; without one
                // it shows indeterminate progress from zero.
                if (downloadStatus != null) {
                    progressBar.setIndeterminate(false);
                    updateProgress();
                }
                else {
                    progressBar.setProgress(0);
                    progressBar.setIndeterminate(true);
                }
                break;
            case COMPLETE:
                rootView.findViewById(R.id.dialog_download_state_downloading_root).setVisibility(View.GONE);
                rootView.findViewById(R.id.dialog_download_state_complete_root).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.dialog_download_state_error_root).setVisibility(View.GONE);
                successText.setText(getSuccessMessage());
                successText.setVisibility(View.VISIBLE);

                // APK files get the install label and, when the app may not install packages, the
                // unknown-sources hint; other files get the open label.
                String ext = FileUtils.getExtension(downloadedFile);
                if (ext != null && ext.equalsIgnoreCase("apk")) {
                    ((TextView)rootView.findViewById(R.id.sourcesText)).setText(AmazonUtils.getUnknownSourcesMessage(getFragmentActivity()));
                    if (!FileUtils.canInstallPackages(getFragmentActivity())) {
                        sourcesText.setVisibility(View.VISIBLE);
                    }
                    ((Button) rootView.findViewById(R.id.btn_dialog_download_open)).setText(R.string.dialog_download_install);
                }
                else {
                    ((Button) rootView.findViewById(R.id.btn_dialog_download_open)).setText(R.string.dialog_download_open);
                }
                break;
            case ERROR:
                rootView.findViewById(R.id.dialog_download_state_downloading_root).setVisibility(View.GONE);
                rootView.findViewById(R.id.dialog_download_state_complete_root).setVisibility(View.GONE);
                rootView.findViewById(R.id.dialog_download_state_error_root).setVisibility(View.VISIBLE);
                errorText.setText(getErrorMessageRes());
                break;

        }
    }

    /**
     * Prefers the bound task's message, then one derived from the stored reason code, then a
     * generic unknown-error string.
     */
    protected int getErrorMessageRes() {
        if (downloadStatus == null) {
            if (errorCode != null) {
                return DownloadTask.errorMessageResId(errorCode, 0, getFragmentActivity());
            }
            else {
                return R.string.error_download_unknown;
            }
        }
        else {
            return downloadStatus.getErrorMessage(getFragmentActivity());
        }
    }

    protected String getSuccessMessage() {
        // Inserts the downloaded file's name into the success format; relies on downloadedFile,
        // which onComplete sets.
        return String.format(getString(R.string.home_download_success_message), FileUtils.getFileName(downloadedFile));
    }

    //Returns true if the event was consumed
    protected boolean handleBack() {
        // The dialog closes only in the complete or error state, so back cannot dismiss a download
        // that is waiting or running.
        if (this.state == DownloadState.COMPLETE || this.state == DownloadState.ERROR) {
            dismiss();
        }
        return true;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * onCreate reads these arguments back; setUrl changes only the field, not the arguments.
     */
    public void initArguments(String url, String statusUuid) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("downloadStatusUuid", statusUuid);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.rootView = LayoutInflater.from(getFragmentActivity()).inflate(getLayoutId(), null);

        //Set up buttons
        rootView.findViewById(R.id.btn_dialog_download_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewRoot) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.btn_dialog_download_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewRoot) {
                // Dismisses only after a successful delete; on failure the dialog stays open and
                // shows a toast.
                FileUtils.deleteFile(downloadedFile, getFragmentActivity(), new FileUtils.FileDeleteCallback() {
                    @Override
                    public void onSuccess() {
                        dismiss();
                    }
                    @Override
                    public void onFailure() {
                        Toast.makeText(getFragmentActivity(), R.string.error_file_delete_failed, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        rootView.findViewById(R.id.btn_dialog_download_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewRoot) {
                FileUtils.openFile(getFragmentActivity(), downloadedFile);
            }
        });

        rootView.findViewById(R.id.btn_dialog_download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewRoot) {
                // Cancelling needs a bound task; the dialog is dismissed either way.
                if (downloadStatus != null) {
                    downloadStatus.cancel(getFragmentActivity());
                } else {
                    AppLog.log("Cancel failed because download status is null");
                }
                dismiss();
            }
        });

        rootView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewRoot) {
                dismiss();
            }
        });

        downloadingText = (TextView) rootView.findViewById(R.id.downloadingText);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        // setCancelable(false) and setCanceledOnTouchOutside(false) stop back and outside touches
        // from closing the dialog; back is handled by the key listener set in onStart.
        Dialog dialog = new AlertDialog.Builder(getFragmentActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.dialog_download_title)
                .setView(rootView).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);

        AppLog.log("Creating new DownloadDialog, status uuid " + statusUuid);

        // With a UUID the state comes from the task; without one the dialog starts in INIT unless
        // a state was already set, e.g. by onError(int) before the view existed.
        if (statusUuid != null) {
            bindDownload(statusUuid);
        }
        else {
            if (state == null) {
                state = DownloadState.INIT;
            }
            updateViews();
        }

        return dialog;
    }

    /**
     * Looks up the task by UUID, installs a listener that drives the dialog, then syncs to the
     * task's current status so a task that is already running or finished shows correctly at once.
     */
    public void bindDownload(String taskUuid) {
        statusUuid = taskUuid;
        DownloadRegistry registry = DownloadRegistry.getInstance();
        downloadStatus = registry.getTask(statusUuid);

        DownloadRegistry dr = DownloadRegistry.getInstance();
        downloadStatus = dr.getTask(statusUuid);
        downloadStatus.setListener(new DownloadTaskListener() {

            // Last percent this listener saw; views are redrawn only when progress rises, e.g. 41
            // then 41 skips, 42 redraws.
            int lastPercent = 0;

            @Override
            public void onProgress(DownloadTask status) {
                setState(DownloadState.DOWNLOADING);
                if (status.getPercent() > lastPercent) {
                    updateViews();
                }
                lastPercent = status.getPercent();
            }

            @Override
            public void onComplete(DownloadTask status) {
                // Skips when the fragment has no activity, since the state change and any install
                // need one.
                if (getFragmentActivity() == null) return;
                downloadedFile = status.getFile();
                setState(DownloadState.COMPLETE);
                AppLog.log("IN onCompete and downloadSuccessful==true");
                // APK files are installed right away when auto-install is enabled in settings.
                if (FileUtils.hasExtension(downloadedFile.getName(), "apk") && AppVersion.autoInstallEnabled(getFragmentActivity())) {
                    FileUtils.installApk(getFragmentActivity(), downloadedFile, false);
                }
            }

            @Override
            public void onError(DownloadTask status) {
                AppLog.log("Error downloading");
                setState(DownloadState.ERROR);
            }

        });

        //Set ui elements based on current download status
        updateStateFromDownload();
    }

    @Override
    public void onCancelled() {
        // Devices that need the browser fallback and do not allow sideloading open the URL in the
        // browser; otherwise a browser preference opens it there, or a UrlChoiceDialog lets the
        // user choose. The dialog is dismissed in every branch.
        if (AmazonUtils.needsBrowserFallback(getFragmentActivity())
                && !AmazonUtils.isSideloadAllowed()) {
            ((MainActivity)getFragmentActivity()).openInBrowser(url);
            dismiss();
            return;
        }
        else if (AppVersion.isBrowserPreferred(getFragmentActivity())) {
            ((MainActivity)getFragmentActivity()).openInBrowser(url);
        }
        else {
            UrlChoiceDialog uc = new UrlChoiceDialog(getFragmentActivity(), url);
            uc.show();
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the single-dialog guard on every dismissal, including those from the buttons.
        DownloadDialog.isDownloading = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        //Needs to be done after the view has been initialized and the window exists
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-down of back goes to handleBack; key-up and other keys return false
                // and are not consumed.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            return handleBack();
                        }
                        break;
                }
                return false;
            }
        });
    }

}
