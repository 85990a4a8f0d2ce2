package com.norberen.downloader.ui.menu;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberen.downloader.model.Favorite;
import com.norberen.downloader.storage.FileUtils;
import com.norberen.downloader.ui.components.DialogHelper;
import com.troypoint.downloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The favorites menu. Open, details, move and delete act on the selected favorite and are offered
 * only when one is given; add, the two imports, export and delete all act on the list. An entry
 * dismisses the menu before its callback runs; import from file first lets the user pick one of
 * the importable files in the download folder.
 */
public class FavoriteMenuDialog {

    Activity activity;
    FavoriteMenuListener listener;
    DialogHelper.DialogWrapper dialog;

    /**
     * Open, details, move and delete appear only when a favorite is selected. The favorite itself
     * is not kept here; the listener acts on whatever the caller holds as selected.
     */
    public FavoriteMenuDialog(Activity activity, Favorite selected, FavoriteMenuListener listener) {
        this.activity = activity;
        this.listener = listener;
        dialog = createListDialog(activity, R.string.favorites_menu_title);
        if (selected != null) {
            addAction(R.string.favorites_menu_open);
            addAction(R.string.favorites_menu_details);
            addAction(R.string.favorites_menu_move);
            addAction(R.string.favorites_menu_delete);
        }
        addAction(R.string.favorites_menu_add);
        addAction(R.string.favorites_menu_import_file);
        addAction(R.string.favorites_menu_import_url);
        addAction(R.string.favorites_menu_export);
        addAction(R.string.favorites_menu_delete_all);
    }

    public DialogHelper.DialogWrapper getDialog() {
        return dialog;
    }

    public void show() {
        dialog.show();
    }

    /**
     * A dialog with an empty list of entries and a cancel button that dismisses it.
     */
    private static DialogHelper.DialogWrapper createListDialog(Activity activity, int titleStringId) {
        DialogHelper.DialogWrapper wrapper = DialogHelper.createDialog(activity, titleStringId, R.layout.dialog_favorite_menu, R.layout.dialog_buttons_ok);
        ((TextView) wrapper.findView(R.id.btn_dialog_single)).setText(R.string.btn_cancel);
        wrapper.setDismissOnClick(R.id.btn_dialog_single);
        return wrapper;
    }

    private static void addItem(DialogHelper.DialogWrapper wrapper, CharSequence text, View.OnClickListener l) {
        LinearLayout list = (LinearLayout) wrapper.findView(R.id.linearLayout_favorite_menu);
        Button button = new Button(list.getContext());
        button.setText(text);
        button.setOnClickListener(l);
        list.addView(button);
    }

    /**
     * The entry's string id also names its action in onAction.
     */
    private void addAction(final int textResId) {
        addItem(dialog, activity.getString(textResId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed before the action runs, so a dialog opened by the
                // callback, such as the import chooser, is the one left showing.
                dialog.dismiss();
                onAction(textResId);
            }
        });
    }

    /**
     * Case labels need the string ids to be compile-time constants, which the app module's R
     * provides. An id not listed here does nothing.
     */
    private void onAction(int textResId) {
        switch (textResId) {
            case R.string.favorites_menu_open:
                listener.onOpen();
                break;
            case R.string.favorites_menu_details:
                listener.onDetails();
                break;
            case R.string.favorites_menu_move:
                listener.onMove();
                break;
            case R.string.favorites_menu_delete:
                listener.onDelete();
                break;
            case R.string.favorites_menu_add:
                listener.onAdd();
                break;
            case R.string.favorites_menu_import_file:
                showImportFiles();
                break;
            case R.string.favorites_menu_import_url:
                listener.onImportUrl();
                break;
            case R.string.favorites_menu_export:
                listener.onExport();
                break;
            case R.string.favorites_menu_delete_all:
                listener.onDeleteAll();
                break;
        }
    }

    /**
     * Lists the importable files of the download folder by name; a click hands the file to
     * onImport. With none, a message says so.
     */
    private void showImportFiles() {
        // listFiles returns null when the folder is missing or unreadable; that case ends up in
        // the "no files" message. Sorting by File orders the entries by path, so the chooser lists
        // them by name.
        File[] all = FileUtils.getFilesDirectory(activity).listFiles();
        ArrayList<File> files = new ArrayList<>();
        if (all != null) {
            Arrays.sort(all);
            for (File file : all) {
                if (FileUtils.isImportableFile(file)) {
                    files.add(file);
                }
            }
        }
        // With nothing importable, only an OK dialog is shown and onImport is never called.
        if (files.isEmpty()) {
            DialogHelper.createOkDialog(activity, R.string.favorites_import_choose_title, R.string.favorites_import_no_files).show();
            return;
        }
        final DialogHelper.DialogWrapper chooser = createListDialog(activity, R.string.favorites_import_choose_title);
        // Each button captures its own File. The file may be gone by the time it is clicked, and
        // that case is left to onImport.
        for (final File file : files) {
            addItem(chooser, file.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chooser is closed before the import starts, just as the menu is.
                    chooser.dismiss();
                    listener.onImport(file);
                }
            });
        }
        chooser.show();
    }

    public interface FavoriteMenuListener {
        void onOpen();

        void onImport(File filePath);

        void onDetails();

        void onMove();

        void onDelete();

        void onAdd();

        void onImportUrl();

        void onDeleteAll();

        void onExport();
    }
}
