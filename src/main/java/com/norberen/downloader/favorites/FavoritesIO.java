/*
 * Reads and writes favorites as plain text, one per line, each a URL optionally followed by a
 * space and a title. importFavorites parses a file on the calling thread, adds each entry through
 * FavoritesManager.add, then notifies listeners and saves. exportFavorites writes every favorite
 * from FavoritesManager on an AsyncTask and reports through an ExportCallback. The import stops
 * adding once the starting list size plus the entries added reaches MAX_ITEM_COUNT.
 */
package com.norberen.downloader.favorites;

import android.os.AsyncTask;

import com.norberen.downloader.model.Favorite;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.List;

import util.log.AppLog;

public class FavoritesIO {

    public static Favorite parseFavorite(String line) {
        int space = line.indexOf(" ");
        if (space == -1) {
            //no title, just URL
            Favorite inst = new Favorite();
            inst.setTitle("");
            inst.setUrl(line);
            return inst;
        }
        else {
            Favorite inst = new Favorite();
            inst.setUrl(line.substring(0, space).trim());
            inst.setTitle(line.substring(space).trim());
            return inst;
        }
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1, and the month and day are padded to two digits:
     * month 3, day 5 give "-03-05.txt".
     */
    public static String createExportFileName() {
        String end = ".txt";

        // downloader-favorites
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        return "downloader-favorites-" + year + "-" + (month < 10 ? "0" : "") +
                month + "-" +
                (day < 10 ? "0" + day : day + "") + end;
    }

    /**
     * Imports with no callback; FavoritesManager loads its own file this way.
     */
    public static void importFavorites(File directory) {
        FavoritesIO.importFavorites(directory, null);
    }

    public static void exportFavorites(File directory, final ExportCallback callback) {
        // A null file returns without ever calling the callback.
        if (directory == null) return;

        // The file is written in doInBackground, away from the UI thread, and the callback runs
        // from onPostExecute on the UI thread.
        new AsyncTask<File, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(File... params) {
                return writeFavorites(params);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                onFinished(success);
            }

            protected Boolean writeFavorites(File[] params) {
                File output = params[0];
                FileOutputStream fo = null;

                try {
                    // false truncates the file, so each export replaces the previous content.
                    fo = new FileOutputStream(output, false);
                    OutputStreamWriter out = new OutputStreamWriter(fo);

                    List<Favorite> all = FavoritesManager.getInstance().getFavorites();
                    for (int i = 0; i < all.size(); i ++) {
                        // write each favorite on its own line
                        out.append(all.get(i).toString());
                        // Each entry ends with "\n\r". On import, readLine treats the trailing
                        // "\r" as an empty extra line, and the length check there skips it.
                        out.append("\n\r");
                    }
                    out.close();
                    fo.flush();
                    fo.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    try { if (fo != null) fo.close(); } catch (IOException ignored) { }
                    return false;
                }

                return true;
            }

            protected void onFinished(Boolean success) {
                if (callback != null) {
                    callback.onExportFinished(success);
                }
            }
        }.execute(directory);
    }

    public static void importFavorites(File directory, ImportCallback callback) {
        // The argument must be a file: null or a directory returns at once, without calling the
        // callback.
        if (directory == null || directory.isDirectory())
            return;

        BufferedReader br = null;
        try {
            FileInputStream file = new FileInputStream(directory);
            br = new BufferedReader(new InputStreamReader(file));
            String line;

            // This is the starting count for the MAX_ITEM_COUNT limit. Calling getFavorites here
            // also triggers the manager's first load if it has not run yet.
            int i = FavoritesManager.getInstance().getFavorites().size();
            int successful = 0;
            int failed = 0;

            // Each item is on one line
            // Format: URL Title
            // OR
            // Format: URL
            while (true) {
                line = br.readLine();
                if (line == null) {
                    AppLog.debug("Finished importing file");
                    break;
                }

                // Example: with 498 favorites, two lines are added and then the loop ends, and the
                // rest of the file is ignored. Lines rejected as duplicates do not count toward
                // the limit.
                if (i + successful >= FavoritesManager.MAX_ITEM_COUNT)
                    break;

                line = line.trim();
                // Lines longer than 768 characters are cut to 768.
                if (line.length() > 768)
                    line = line.substring(0, 768);
                if (line.length() > 0) {
                    Favorite temp = parseFavorite(line);
                    if (temp != null) {
                        // add rejects duplicates according to Favorite.equals, and those are
                        // counted as failed.
                        if (FavoritesManager.add(temp)) {
                            successful ++;
                        } else {
                            failed ++;
                        }
                    }
                }
            }
            br.close();

            // Runs after every successful read, including the manager's own first load, so loading
            // also starts a rewrite of favorites.txt.
            FavoritesManager.getInstance().notifyListeners();
            FavoritesManager.getInstance().saveToFile();

            if (callback != null)
                callback.onImportFinished(true, successful, failed);

            return; // do not continue onto the finishing line
        }
        catch (Exception e) {
            // An error while opening or reading ends in onImportFinished(false, 0, 0), while any
            // lines already added stay in the list.
            e.printStackTrace();
            try { if (br != null) br.close(); } catch (IOException ignored) { }
        }

        // fail
        if (callback != null)
            callback.onImportFinished(false, 0, 0);
    }

    ///
    /// INTERFACES
    ///
    public interface ExportCallback {
        void onExportFinished(boolean success);
    }

    public interface ImportCallback {
        /**
         * failed counts only lines that add rejected as duplicates; blank lines and lines beyond
         * the limit are in neither count.
         */
        void onImportFinished(boolean success, int successful, int failed);
    }
}
