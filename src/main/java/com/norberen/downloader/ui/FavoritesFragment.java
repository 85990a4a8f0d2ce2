/*
 * Shows the saved favorites in a ListView and lets the user download, reorder, delete, import,
 * export and add them. A private adapter keeps its own copy of the list. That copy is filled from
 * FavoritesManager at construction and replaced through onFavoritesChanged while the fragment is
 * registered as listener, between onResume and onPause; onPause writes the adapter's order back
 * with setFavorites. Reordering is a mode: startMove records the focused favorite, D-pad up and
 * down then shift it through moveSelected, and endMove leaves the mode on click, back, menu or
 * pause. Most actions act on the focused row from getSelectedFavorite, so they rely on D-pad
 * selection rather than touch.
 */
package com.norberen.downloader.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norberen.downloader.MainActivity;
import com.norberen.downloader.base.BaseFragment;
import com.norberen.downloader.download2.DownloadStarter;
import com.norberen.downloader.model.Favorite;
import com.norberen.downloader.favorites.FavoritesIO;
import com.norberen.downloader.favorites.FavoritesManager;
import com.norberen.downloader.storage.AmazonUtils;
import com.norberen.downloader.storage.DeviceUtils;
import com.norberen.downloader.storage.FileUtils;
import com.norberen.downloader.storage.StoragePermission;
import com.norberen.downloader.storage.UrlUtils;
import com.norberen.downloader.ui.dialog.FavoriteSaveDialog;
import com.norberen.downloader.ui.menu.FavoriteMenuDialog;
import com.norberen.downloader.ui.components.DialogHelper;
import com.troypoint.downloader.R;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;

public class FavoritesFragment extends BaseFragment implements FavoritesManager.FavoritesListener {

    ListView listView;
    FavoritesAdapter adapter;
    /**
     * True while move mode is active; read by the click, key, back, menu and pause handlers and by
     * the adapter's row highlight.
     */
    boolean moving = false;
    /**
     * The favorite being moved, matched by reference in getView and in moveFavorite; null outside
     * move mode.
     */
    Favorite movingFavorite = null;
    /**
     * Title text replaced during move mode, kept so endMove can put it back.
     */
    String savedTitle;

    /**
     * Asks for confirmation before exporting the favorites to a file in the app's files directory,
     * named by createExportFileName and passed through makeUniqueFileName; the dialog message is
     * formatted with that file's display path.
     */
    private void exportFavorites() {
        String filename = FileUtils.makeUniqueFileName(getActivity(), FavoritesIO.createExportFileName());
        File file = new File(FileUtils.getFilesDirectory(getActivity()), filename);
        final DialogHelper.DialogWrapper dialog = DialogHelper.createOkCancelLeftDialog(getActivity(), R.string.dialog_export_favorites_title, R.string.dialog_export_favorites_message);
        dialog.setMessage(String.format(getString(R.string.dialog_export_favorites_message), FileUtils.getDisplayPath(file)));
        dialog.setRightButtonDismiss(R.string.btn_cancel);
        dialog.setLeftButton(R.string.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FavoritesIO.exportFavorites(file, new FavoritesIO.ExportCallback() {
                    @Override
                    public void onExportFinished(boolean success) {
                        // The export callback can arrive after the fragment has lost its activity,
                        // so the toast is skipped in that case.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), success ? R.string.export_favorites_finish_message_success : R.string.export_favorites_finish_message_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.dismiss();
            }
        });
        dialog.show();
        // Initial focus goes to the right (Cancel) button, so an immediate select press dismisses
        // without exporting.
        dialog.requestFocusOn(R.id.btn_dialog_right);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        listView = (ListView) view.findViewById(R.id.listView_favorites);
        listView.setEmptyView(view.findViewById(R.id.textView_favorites_empty));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new FavoritesAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // On a television a click acts on the D-pad selection, not on the clicked
                // position: in move mode it drops the favorite being moved, otherwise it downloads
                // the selected favorite. On other devices the tapped row is downloaded directly.
                if (getContext() != null && DeviceUtils.isTelevision(getContext())) {
                    if (moving) {
                        endMove();
                    } else {
                        openSelected();
                    }
                } else {
                    startDownload(adapter.getFavorite(position));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returning true consumes the long press, so no click follows it.
                showFavoriteMenu();
                return true;
            }
        });
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                Timber.d("onKey: " + keyCode);
                // While moving, only key-down presses of up and down are consumed, so the ListView
                // does not also move its selection; every other key, and every key outside move
                // mode, falls through to the list.
                if (moving) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && moving) {
                            moveSelected(keyCode);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        View menuButton = view.findViewById(R.id.button_favorites_menu);
        // The layout may lack the menu button, so it is wired only when found.
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFavoriteMenu();
                }
            });
        }
        applyAmazonLabels(view);
        updateTitleVisibility(view);
        return view;
    }

    @Override
    public void onFavoritesChanged(ArrayList<Favorite> favorites) {
        if (adapter != null) {
            adapter.setItems(favorites);
        }
        updateTitleVisibility(getView());
    }

    @Override
    public boolean consumesKeyCode(int keyCode) {
        Timber.d("onKeyPress: " + keyCode);
        if (getView() != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (moving) {
                    moveSelected(keyCode);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                confirmDelete();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                showFavoriteMenu();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isBackBlocked() {
        if (moving) {
            endMove();
            return true;
        }
        return super.isBackBlocked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates are received only while resumed; changes made while paused show up only when a
        // later onFavoritesChanged arrives.
        FavoritesManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Move mode ends before the order is saved, so the fragment does not return in move mode.
        if (moving) {
            endMove();
        }
        FavoritesManager.getInstance().removeListener(this);
        // Saves the adapter's order, including any reordering from move mode, to the manager. A
        // copy is passed so the manager and the adapter do not share the one list that
        // moveFavorite and setItems keep changing.
        FavoritesManager.getInstance().setFavorites(new ArrayList<>(adapter.getItems()));
    }

    /**
     * D-pad down moves the favorite one row later and up moves it one row earlier; other key codes
     * change nothing.
     */
    private void moveSelected(int i) {
        if (i == KeyEvent.KEYCODE_DPAD_DOWN) {
            adapter.moveDown(movingFavorite);
        } else if (i == KeyEvent.KEYCODE_DPAD_UP) {
            adapter.moveUp(movingFavorite);
        }
    }

    private void showFavoriteDetail(Favorite favorite) {
        // onAdd calls this with null; the third argument is true exactly when a favorite is given.
        FavoriteSaveDialog.showSaveDialog(getActivity(), favorite, favorite != null, null);
    }

    /**
     * Creates a download dialog for the favorite's URL, then starts the download and sends
     * DownloadStarter's errors to that dialog. On cancel, the URL is opened in the browser through
     * a cast to MainActivity and the dialog closed. A null favorite, as from an unfocused list,
     * does nothing.
     */
    private void startDownload(final Favorite favorite) {
        if (favorite == null) {
            return;
        }
        final DownloadDialog dialog = DownloadDialog.newInstance(getFragmentActivity(), favorite.getUrl(), null);
        DownloadStarter.startDownload(getFragmentActivity(), favorite.getUrl(), new DownloadStarter.DownloadCallback() {
            @Override
            public void onError(int msgId) {
                if (dialog == null) {
                    return;
                }
                dialog.onError(msgId);
            }

            @Override
            public void onError(String msg) {
                if (dialog == null) {
                    return;
                }
                dialog.onError(msg);
            }

            @Override
            public void onCancelled() {
                if (getActivity() != null && dialog != null) {
                    ((MainActivity) getActivity()).openInBrowser(favorite.getUrl());
                    dialog.dismiss();
                }
            }
        });
    }

    private void updateTitleVisibility(View view) {
        if (view == null) return;
        View textView = view.findViewById(R.id.textView_favorites_title);
        if (textView == null) return;
        // INVISIBLE rather than GONE keeps the title's space in the layout; emptiness is read from
        // the manager, not from the adapter.
        textView.setVisibility(FavoritesManager.getInstance().isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    private void confirmDeleteAll() {
        final DialogHelper.DialogWrapper dialog = DialogHelper.createOkCancelLeftDialog(getActivity(), R.string.dialog_favorites_delete_all_title, R.string.dialog_favorites_delete_all_message);
        dialog.setRightButtonDismiss(R.string.btn_cancel);
        dialog.setLeftButton(R.string.btn_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing goes through FavoritesManager only; the adapter changes when
                // onFavoritesChanged delivers a new list.
                FavoritesManager.clearAll();
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.requestFocusOn(R.id.btn_dialog_right);
    }

    private void confirmDelete() {
        final Favorite favorite = getSelectedFavorite();
        if (favorite == null) {
            return;
        }
        // A favorite with an empty title is named by its URL in the confirmation text.
        String title = TextUtils.isEmpty(favorite.getTitle()) ? favorite.getUrl() : favorite.getTitle();
        final DialogHelper.DialogWrapper dialog = DialogHelper.createOkCancelLeftDialog(getActivity(), R.string.dialog_favorite_delete_title, R.string.dialog_favorite_delete_message);
        dialog.setMessage(String.format(getString(R.string.dialog_favorite_delete_message), title));
        dialog.setRightButtonDismiss(R.string.btn_cancel);
        dialog.setLeftButton(R.string.btn_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with delete-all, only the manager is changed here; the list row goes away
                // through onFavoritesChanged.
                FavoritesManager.removeFavorite(favorite);
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.requestFocusOn(R.id.btn_dialog_right);
    }

    private void startMove() {
        moving = true;
        // This may be null when the list lacks focus; the mode is still entered, but no row is
        // highlighted and the arrow keys move nothing, because moveFavorite skips a favorite
        // that is not in the list.
        movingFavorite = getSelectedFavorite();
        // The mode flag is set even without a view; only the title and the row highlight need one.
        if (getView() != null) {
            TextView textView = (TextView) getView().findViewById(R.id.textView_favorites_title);
            // The current text may be the label set by applyAmazonLabels, so that is what endMove
            // restores.
            savedTitle = textView.getText().toString();
            textView.setText(R.string.favorites_title_move);
            textView.setTextColor(getResources().getColor(R.color.colorAccent));
            // Redraws the rows so getView paints the highlight on the moved favorite.
            adapter.notifyDataSetChanged();
        }
    }

    private void endMove() {
        // Clearing the flag and the favorite before notifyDataSetChanged makes getView draw every
        // row transparent again.
        moving = false;
        movingFavorite = null;
        if (getView() != null) {
            TextView textView = (TextView) getView().findViewById(R.id.textView_favorites_title);
            textView.setText(savedTitle);
            textView.setTextColor(getResources().getColor(R.color.white));
            adapter.notifyDataSetChanged();
        }
    }

    private void showFavoriteMenu() {
        // A menu opened during a move ends the move first, so the menu's actions start from normal
        // mode.
        if (moving) {
            endMove();
        }
        // The menu receives the focused favorite, or null when the list lacks focus or has no
        // selection.
        FavoriteMenuDialog dialog = new FavoriteMenuDialog(getActivity(), getSelectedFavorite(), new FavoriteMenuDialog.FavoriteMenuListener() {
            @Override
            public void onOpen() {
                openSelected();
            }

            @Override
            public void onImport(File filePath) {
                // Import files over 1,048,576 bytes (1 MiB) are refused before any parsing.
                if (filePath.length() > 1048576l) {
                    DialogHelper.createOkDialog(getActivity(), R.string.dialog_favorites_file_import_error_title, R.string.error_import_filesize).show();
                    return;
                }
                FavoritesIO.importFavorites(filePath, new FavoritesIO.ImportCallback() {
                    @Override
                    public void onImportFinished(boolean success, int imported, int duplicates) {
                        // A failed parse shows an error; on success the dialog text comes from
                        // UrlImportDialog.buildSuccessMessage with the imported and duplicate
                        // counts.
                        if (!success) {
                            DialogHelper.createOkDialog(getActivity(), R.string.dialog_favorites_file_import_error_title, R.string.error_import_parsing).show();
                            return;
                        }
                        DialogHelper.DialogWrapper dialog = DialogHelper.createOkDialog(getActivity(), R.string.dialog_favorites_file_import_done_title, R.string.dialog_url_import_success);
                        dialog.setMessage(UrlImportDialog.buildSuccessMessage(getActivity(), imported, duplicates));
                        dialog.show();
                    }
                });
            }

            @Override
            public void onDetails() {
                showFavoriteDetail(getSelectedFavorite());
            }

            @Override
            public void onMove() {
                startMove();
            }

            @Override
            public void onDelete() {
                confirmDelete();
            }

            @Override
            public void onAdd() {
                // The capacity check and the empty save dialog run either from onGranted or at
                // once when requestStoragePermission returns true; isFull stops the add when the
                // manager reports it is full.
                if (StoragePermission.requestStoragePermission(getActivity(), new StoragePermission.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if (FavoritesManager.getInstance().isFull()) {
                            Toast.makeText(getActivity(), R.string.toast_maximum_favorites_reached, Toast.LENGTH_LONG).show();
                            return;
                        }
                        showFavoriteDetail(null);
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(getActivity(), R.string.toast_favorites_storagepermission_required, Toast.LENGTH_SHORT).show();
                    }
                })) {
                    if (FavoritesManager.getInstance().isFull()) {
                        Toast.makeText(getActivity(), R.string.toast_maximum_favorites_reached, Toast.LENGTH_LONG).show();
                        return;
                    }
                    showFavoriteDetail(null);
                }
            }

            @Override
            public void onImportUrl() {
                // The URL import dialog opens by the same two paths as onAdd: from onGranted, or
                // at once on a true return.
                if (StoragePermission.requestStoragePermission(getActivity(), new StoragePermission.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        UrlImportDialog.newInstance(getFragmentActivity());
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(getActivity(), R.string.toast_favorites_storagepermission_required, Toast.LENGTH_SHORT).show();
                    }
                })) {
                    UrlImportDialog.newInstance(getFragmentActivity());
                }
            }

            @Override
            public void onDeleteAll() {
                confirmDeleteAll();
            }

            @Override
            public void onExport() {
                exportFavorites();
            }
        });
        // The dismiss listener only logs.
        dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Timber.d("Requesting listview focus on dismiss");
            }
        });
        dialog.show();
    }

    private void openSelected() {
        startDownload(getSelectedFavorite());
    }

    private Favorite getSelectedFavorite() {
        // A selection counts only while the list has focus; position -1 means no row is selected,
        // as in touch mode.
        if (!listView.hasFocus()) {
            return null;
        }
        int pos = listView.getSelectedItemPosition();
        if (pos == -1) {
            return null;
        }
        return adapter.getFavorite(pos);
    }

    private void applyAmazonLabels(View root) {
        // When AmazonUtils.isAmazonDevice returns true, the empty text and the title get
        // alternative strings.
        if (AmazonUtils.isAmazonDevice(getContext())) {
            ((TextView) root.findViewById(R.id.textView_favorites_empty)).setText(R.string.favorites_empty_amazon);
            ((TextView) root.findViewById(R.id.textView_favorites_title)).setText(R.string.favorites_title_amazon);
        }
    }

    /**
     * Adapter over a private copy of the favorites. Each row shows a title with fallbacks and the
     * URL, and moveUp and moveDown reorder the copy in place.
     */
    private class FavoritesAdapter extends BaseAdapter {

        ArrayList<Favorite> items = new ArrayList<>();
        LayoutInflater inflater;

        public FavoritesAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // Starts from the manager's current favorites, so the list is filled before any
            // onFavoritesChanged arrives.
            items.addAll(FavoritesManager.getInstance().getFavorites());
        }

        public Favorite getFavorite(int pos) {
            return items.get(pos);
        }

        public ArrayList<Favorite> getItems() {
            // Returns the live list, not a copy; onPause makes its own copy before handing it to
            // the manager.
            return items;
        }

        public void moveUp(Favorite favorite) {
            moveFavorite(favorite, -1);
        }

        public void setItems(ArrayList<Favorite> items) {
            // Fills the existing list rather than swapping it, so the list returned by getItems
            // stays the one shown.
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void moveDown(Favorite favorite) {
            moveFavorite(favorite, 1);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return getFavorite(pos);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change when rows move.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused; every shown value, the background included, is set below,
            // so no stale highlight carries over.
            if (view == null) {
                view = inflater.inflate(R.layout.listitem_favorite, viewGroup, false);
            }
            Favorite favorite = items.get(i);
            String title = favorite.getTitle();
            // The title falls back first to UrlUtils.getFileName of the URL, then to
            // UrlUtils.stripWww of the URL.
            if (TextUtils.isEmpty(title)) {
                title = UrlUtils.getFileName(favorite.getUrl());
                if (TextUtils.isEmpty(title)) {
                    title = UrlUtils.stripWww(favorite.getUrl());
                }
            }
            TextView nameView = (TextView) view.findViewById(R.id.textView_listitem_favorite_title);
            nameView.setText(title);
            TextView urlView = (TextView) view.findViewById(R.id.textView_listitem_favorite_url);
            urlView.setText(favorite.getUrl());
            View sublayout = view.findViewById(R.id.linearLayout_listitem_favorite_sub);
            // Reference equality matches the exact object in movingFavorite, so only that row gets
            // the orange_semi_transparent background while moving.
            if (moving && favorite == movingFavorite) {
                sublayout.setBackgroundColor(getResources().getColor(R.color.orange_semi_transparent));
            } else {
                sublayout.setBackgroundColor(Color.TRANSPARENT);
            }
            return view;
        }

        private void moveFavorite(Favorite fav, int dir) {
            // The index is computed before the remove, so dir is applied to the old position; a
            // favorite not in the list (null when nothing is being moved) moves nothing.
            int oldPos = items.indexOf(fav);
            int newPos = oldPos + dir;
            // Example: items [A, B, C], moving B down: oldPos 1, newPos 2; removing B leaves [A,
            // C], and adding at 2 gives [A, C, B]. Moving A up gives newPos -1, so nothing
            // changes.
            if (oldPos != -1 && newPos >= 0 && newPos < items.size()) {
                items.remove(fav);
                items.add(newPos, fav);
                notifyDataSetChanged();

                // keep the moved row at the on-screen offset of its new neighbour, if visible
                int firstListItemPosition = listView.getFirstVisiblePosition();
                // index is the selected row's slot among the visible children. Example: selected
                // position 5 with first visible 3 gives index 2; moving down uses child 3, and if
                // its top is 300 in an 800-high list with 100-high rows, the offset stays 300,
                // within 0 to 700.
                int index = listView.getSelectedItemPosition() - firstListItemPosition;
                if (index >= 0 && index < listView.getChildCount()) {
                    View focusChild = listView.getChildAt(index);
                    if (focusChild != null) {
                        index = listView.indexOfChild(focusChild);
                        // For the top slot moving up, index becomes -1 and getChildAt returns
                        // null, so control falls through to the plain setSelection below.
                        if (index + dir < listView.getChildCount()) {
                            index = index + dir;
                        }
                        View referenceChild = listView.getChildAt(index);
                        if (index < listView.getChildCount() && referenceChild != null) {
                            int offset = referenceChild.getTop();
                            offset = Math.max(0, offset);
                            offset = Math.min(offset, listView.getHeight() - referenceChild.getHeight());
                            listView.setSelectionFromTop(newPos, offset);
                            return;
                        }
                        Timber.d("referenceChild");
                    } else {
                        Timber.d("focusChild");
                    }
                }
                // Used when the selected row is off screen or no reference child was found: the
                // new position is selected with no offset control.
                listView.setSelection(newPos);
            }
        }
    }

}
