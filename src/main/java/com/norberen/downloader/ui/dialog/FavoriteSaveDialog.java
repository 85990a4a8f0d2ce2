package com.norberen.downloader.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norberen.downloader.favorites.FavoritesManager;
import com.norberen.downloader.model.Favorite;
import com.norberen.downloader.ui.components.DialogHelper;
import com.troypoint.downloader.R;

/**
 * Title and URL form for a favorite. A new favorite (the one given, or a fresh one when null) is
 * added through FavoritesManager.addAndSave; an edit changes the given favorite in place and saves
 * the list through saveFavorite. An empty URL is not saved.
 */
public class FavoriteSaveDialog {

    public static void showSaveDialog(final Activity activity, final Favorite favorite, final boolean edit, final SaveListener listener) {
        final DialogHelper.DialogWrapper dialog = DialogHelper.createOkCancelMessageDialog(activity,
                edit ? R.string.favorite_save_title_edit : R.string.favorite_save_title_add, R.layout.dialog_favorite_save);
        final EditText titleInput = (EditText) dialog.findView(R.id.editText_favorite_save_title);
        final EditText urlInput = (EditText) dialog.findView(R.id.editText_favorite_save_url);
        // Without a favorite, both fields start empty.
        if (favorite != null) {
            titleInput.setText(favorite.getTitle());
            urlInput.setText(favorite.getUrl());
        }

        dialog.setRightButtonDismiss(R.string.btn_cancel);
        dialog.setLeftButton(R.string.btn_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a URL of only spaces counts as empty.
                String url = urlInput.getText().toString().trim();
                if (TextUtils.isEmpty(url)) {
                    // The dialog stays open so the URL can be entered.
                    Toast.makeText(activity, R.string.favorite_save_url_empty, Toast.LENGTH_SHORT).show();
                    urlInput.requestFocus();
                    return;
                }
                // The given favorite object is changed in place, before saving and whatever the
                // save returns.
                Favorite target = favorite != null ? favorite : new Favorite();
                target.setTitle(titleInput.getText().toString().trim());
                target.setUrl(url);
                boolean saved = edit ? FavoritesManager.saveFavorite(target) : FavoritesManager.addAndSave(target);
                // Unlike the empty-URL case, the form closes before the result is known, so a
                // rejected save also closes it.
                dialog.dismiss();
                if (!saved) {
                    // addAndSave rejects a URL that is already a favorite.
                    Toast.makeText(activity, R.string.favorite_save_duplicate, Toast.LENGTH_SHORT).show();
                } else if (listener != null) {
                    // The listener runs only after a successful save.
                    listener.onSaved();
                }
            }
        });
        dialog.show();
    }

    public interface SaveListener {
        void onSaved();
    }
}
