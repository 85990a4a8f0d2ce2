/*
 * Keeps the app's favorites in one in-memory list. The list is loaded from favorites.txt in the
 * app's files directory on the first getFavorites call and written back through FavoritesIO. init
 * must run before any other call, since every static helper goes through getInstance.
 * notifyListeners passes changes to registered FavoritesListeners. saveToFile starts an
 * asynchronous export and ignores new save requests while one is in flight.
 */
package com.norberen.downloader.favorites;

import android.content.Context;

import com.norberen.downloader.model.Favorite;

import java.io.File;
import java.util.ArrayList;

public class FavoritesManager {

    // maximum number of favorites kept
    public static final int MAX_ITEM_COUNT = 500;
    private static FavoritesManager instance;
    /**
     * Used to find the files directory where favorites.txt lives.
     */
    private Context context;

    private ArrayList<Favorite> favorites = new ArrayList<Favorite>();
    private ArrayList<FavoritesListener> listeners = new ArrayList<FavoritesListener>();

    /**
     * Set before loading starts, so the import's own getFavorites calls return the list instead of
     * loading again.
     */
    private boolean loaded = false;

    /**
     * True from the start of an export until its callback runs; saves requested in between are
     * dropped, not queued.
     */
    private boolean saving = false;

    /**
     * Replaces any earlier instance, so the favorites and listeners start empty and the file is
     * loaded again on first access.
     */
    public static void init(Context mainActivity) {
        instance = new FavoritesManager();
        instance.context = mainActivity;
    }

    /**
     * Removal matches by Favorite.equals. Nothing is saved here, so the file keeps the entry until
     * the next save.
     */
    public static void removeFavorite(Favorite delete)
    {
        FavoritesManager.getInstance().getFavorites().remove(delete);
        FavoritesManager.getInstance().notifyListeners();
    }

    /**
     * add already notifies listeners, so addAndNotify and addAndSave notify a second time. Only
     * addAndSave writes the file, and only when the favorite was new.
     */
    public static boolean addAndSave(Favorite save)
    {
        if(addAndNotify(save))
        {
            FavoritesManager.getInstance().saveToFile();
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean addAndNotify(Favorite save)
    {
        if(add(save))
        {
            FavoritesManager.getInstance().notifyListeners();
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean add(Favorite save)
    {
        // Duplicates are found by Favorite.equals through contains and leave the list unchanged.
        if(!FavoritesManager.getInstance().getFavorites().contains(save))  //favorites manager will hold it
        {
            FavoritesManager.getInstance().getFavorites().add(save);//a new record
            FavoritesManager.getInstance().notifyListeners(); //changed favorites
            return true;
        }
        else
        {
            return false;
        }
    }

    public static void clearAll()
    {
        FavoritesManager.getInstance().getFavorites().clear();
        FavoritesManager.getInstance().notifyListeners();
        FavoritesManager.getInstance().saveToFile();
    }

    /**
     * Notifies and saves the list as it stands, so a favorite that was edited in place gets
     * written; it always returns true.
     */
    public static boolean saveFavorite(Favorite save)
    {
        FavoritesManager.getInstance().notifyListeners();
        FavoritesManager.getInstance().saveToFile();
        return true;
    }

    /**
     * Null until init has run.
     */
    public static FavoritesManager getInstance() {
        return instance;
    }

    private void loadFromFile()
    {
        FavoritesIO.importFavorites(new File(context.getFilesDir(), "favorites.txt"));
    }

    public void saveToFile()
    {
        if (saving) return;
        saving = true;
        FavoritesIO.exportFavorites(new File(context.getFilesDir(), "favorites.txt"), new FavoritesIO.ExportCallback()
        {
            @Override
            public void onExportFinished(boolean success)
            {
                saving = false;
            }
        });
    }

    /**
     * Replaces the list object itself, so a list obtained earlier from getFavorites no longer
     * reflects later changes.
     */
    public void setFavorites(ArrayList<Favorite> favorites) {
        this.favorites = favorites;
        notifyListeners();
        saveToFile();
    }

    public void addListener(FavoritesListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FavoritesListener listener) {
        listeners.remove(listener);
    }

    public boolean isEmpty()
    {
        return favorites.isEmpty();
    }

    public boolean isFull()
    {
        return favorites.size() >= MAX_ITEM_COUNT;
    }

    /**
     * Returns the live list, not a copy; add, removeFavorite and clearAll change it through this
     * method.
     */
    public ArrayList<Favorite> getFavorites() {
        if (!loaded) {
            loaded = true;
            loadFromFile();
        }

        return favorites;
    }

    /**
     * Each listener receives the live list itself.
     */
    public void notifyListeners() {
        for (FavoritesListener l : listeners) {
            l.onFavoritesChanged(favorites);
        }
    }

    ///
    /// INTERFACES
    ///
    public interface FavoritesListener {
        void onFavoritesChanged(ArrayList<Favorite> all);
    }
}
