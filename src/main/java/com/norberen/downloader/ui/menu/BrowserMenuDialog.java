/*
 * Builds the browser menu dialog anew on each call to show. Six action buttons share one click
 * listener, which picks the listener method from the view id. The favorites from FavoritesManager
 * fill a height-limited list. The dialog field is set in show and read by both click handlers, so
 * they close the dialog that is on screen. The favorites are fetched once per show, so a favorite
 * added later appears only the next time the menu opens.
 */
package com.norberen.downloader.ui.menu;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberen.downloader.favorites.FavoritesManager;
import com.norberen.downloader.model.Favorite;
import com.norberen.downloader.ui.components.DialogHelper;
import com.norberen.downloader.ui.components.MaxHeightRecyclerView;
import com.troypoint.downloader.R;

import java.util.List;

/**
 * Browser menu: page actions as buttons and the saved favorites as a list. Every choice closes
 * the menu before the listener is called, so the listener may open a dialog of its own.
 */
public class BrowserMenuDialog {

    /**
     * Each id here gets the shared button listener. A new button needs its id here and a case in
     * the switch, or its click does nothing.
     */
    private static final int[] BUTTON_IDS = {
            R.id.btn_browser_menu_add_favorite, R.id.btn_browser_menu_javascript, R.id.btn_browser_menu_help,
            R.id.btn_browser_menu_fullscreen, R.id.btn_browser_menu_zoom_in, R.id.btn_browser_menu_zoom_out
    };

    private final Activity activity;
    private final MenuListener listener;
    /**
     * Assigned in show; the click handlers read it, so they only work after show has run.
     */
    private DialogHelper.DialogWrapper dialog;

    public BrowserMenuDialog(Activity activity, MenuListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        dialog = DialogHelper.createDialog(activity, R.string.browser_menu_title,
                R.layout.dialog_browser_menu, R.layout.dialog_buttons_ok);
        // The single bottom button only closes the menu.
        dialog.setDismissOnClick(R.id.btn_dialog_single);

        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // An id with no case here just closes the menu.
                switch (v.getId()) {
                    case R.id.btn_browser_menu_add_favorite:
                        listener.onAddFavorite();
                        break;
                    case R.id.btn_browser_menu_javascript:
                        listener.onToggleJavascript();
                        break;
                    case R.id.btn_browser_menu_help:
                        listener.onHelp();
                        break;
                    case R.id.btn_browser_menu_fullscreen:
                        listener.onFullscreen();
                        break;
                    case R.id.btn_browser_menu_zoom_in:
                        listener.onZoomIn();
                        break;
                    case R.id.btn_browser_menu_zoom_out:
                        listener.onZoomOut();
                        break;
                }
            }
        };
        for (int id : BUTTON_IDS) {
            dialog.findView(id).setOnClickListener(buttonListener);
        }

        List<Favorite> favorites = FavoritesManager.getInstance().getFavorites();
        MaxHeightRecyclerView list = (MaxHeightRecyclerView) dialog.findView(R.id.recyclerView_browser_menu_favorites);
        // The adapter below is still attached when the list is empty; it then reports zero items.
        if (favorites.isEmpty()) {
            // Without favorites the list and its heading are left out.
            list.setVisibility(View.GONE);
            dialog.findView(R.id.textView_browser_menu_favorites).setVisibility(View.GONE);
        }
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new FavoriteAdapter(favorites));

        dialog.show();
    }

    /**
     * Holds the title and URL views of one list row, looked up once when the row is created.
     */
    private class FavoriteViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView urlView;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textView_browser_favorite_title);
            urlView = (TextView) itemView.findViewById(R.id.textView_browser_favorite_url);
        }
    }

    /**
     * A raw adapter type, so onBindViewHolder casts each holder to FavoriteViewHolder.
     */
    private class FavoriteAdapter extends RecyclerView.Adapter {

        final List<Favorite> favorites;

        FavoriteAdapter(List<Favorite> favorites) {
            this.favorites = favorites;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.listitem_browser_favorite, parent, false);
            return new FavoriteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            FavoriteViewHolder holder = (FavoriteViewHolder) viewHolder;
            final Favorite favorite = favorites.get(position);
            holder.titleView.setText(favorite.getTitle());
            holder.urlView.setText(favorite.getUrl());
            // Each bind replaces the row's click listener, so a recycled row opens the favorite it
            // now shows and not the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onFavoriteSelected(favorite);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the list obtained in show.
            return favorites.size();
        }
    }

    /**
     * The menu's choices; onFavoriteSelected gets the favorite picked from the list.
     */
    public interface MenuListener {
        void onAddFavorite();

        void onFavoriteSelected(Favorite favorite);

        void onToggleJavascript();

        void onHelp();

        void onFullscreen();

        void onZoomIn();

        void onZoomOut();
    }
}
