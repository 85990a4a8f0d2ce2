package com.norberen.downloader.storage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import com.norberen.downloader.settings.AppVersion;

import java.io.File;
import java.util.Locale;

import util.log.AppLog;

/**
 * Files on external storage: the download folder, file names, sizes, and opening, installing
 * and deleting downloaded files.
 */
public class FileUtils {

    /**
     * The external storage root; the download folder setting is relative to it.
     */
    public static File getStorageDir(Context context) {
        // The context is not used, so the root is the same for every caller.
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The download folder from the settings, as a File under the storage root, made if missing.
     */
    public static File getFilesDirectory(Context context) {
        File dir = new File(getStorageDir(context), AppVersion.getDownloadFolder(context));
        // The result is ignored. An existing folder is fine, and a folder that cannot be made is
        // not reported here.
        dir.mkdirs();
        return dir;
    }

    /**
     * Path relative to the storage root, e.g. "Downloader/file.zip": the download folder plus a
     * name not yet taken there.
     */
    public static String getDownloadPath(Context context, String name) {
        return AppVersion.getDownloadFolder(context) + File.separator + makeUniqueFileName(context, name);
    }

    /**
     * Returns the name unchanged if no file of that name is in the download folder, otherwise
     * the first free "base-1.ext", "base-2.ext", ...
     */
    public static String makeUniqueFileName(Context context, String name) {
        File dir = getFilesDirectory(context);
        String base = name;
        String ext = "";
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot in the base, so ".nomedia" becomes ".nomedia-1". "a.tar.gz"
        // splits at the last dot into "a.tar" and ".gz".
        if (dot > 0) {
            base = name.substring(0, dot);
            ext = name.substring(dot);
        }
        String unique = name;
        // Counts up from 1. With "a.zip" and "a-1.zip" already present, the result is "a-2.zip".
        for (int i = 1; new File(dir, unique).exists(); i++) {
            unique = base + "-" + i + ext;
        }
        return unique;
    }

    public static String getFileName(File file) {
        return file.getName();
    }

    /**
     * The path below the storage root (e.g. "Downloader/a.zip"); a file elsewhere keeps its
     * absolute path.
     */
    public static String getDisplayPath(File file) {
        // The trailing separator keeps a leading slash out of the result. It also stops a sibling
        // folder whose name starts the same way from matching.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        String path = file.getAbsolutePath();
        return path.startsWith(root) ? path.substring(root.length()) : path;
    }

    public static String getExtension(File file) {
        return file == null ? null : getExtension(file.getName());
    }

    /**
     * The text after the last dot of the name, or null when the name has no dot.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // Unlike makeUniqueFileName this accepts dot == 0, so ".nomedia" gives "nomedia". "a."
        // gives an empty string, not null.
        return dot >= 0 ? name.substring(dot + 1) : null;
    }

    /**
     * Case-insensitive, extension given without the dot.
     */
    public static boolean hasExtension(String name, String extension) {
        // Locale.US, so lowercasing is not changed by locale rules such as the Turkish dotless i.
        return name.toLowerCase(Locale.US).endsWith("." + extension.toLowerCase(Locale.US));
    }

    /**
     * Size for display with 1024 steps, e.g. "512 B", "1.5 MB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        // Starts at -1 because the loop divides at least once when bytes >= 1024. For example,
        // 1572864 bytes is divided twice, giving 1.5 and "MB".
        int unit = -1;
        // Stops at TB, so larger sizes are shown as thousands of TB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Uses the device locale, so the decimal separator follows the device, e.g. "1,5 MB".
        return String.format(Locale.getDefault(), "%.1f %s", size, units[unit]);
    }

    /**
     * Favorites are imported from plain text files.
     */
    public static boolean isImportableFile(File file) {
        return file != null && hasExtension(file.getName(), "txt");
    }

    /**
     * Views the file with the app that handles its mime type; an apk goes to the installer.
     */
    public static void openFile(Context context, File file) {
        if (hasExtension(file.getName(), "apk")) {
            installApk(context, file, false);
            return;
        }
        String ext = getExtension(file);
        String mimeType = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType != null ? mimeType : "*/*");
        startActivity(context, intent);
    }

    /**
     * @param newTask start the installer in a new task (needed from a non-activity context)
     */
    public static void installApk(Context context, File file, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(context, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.error("No app to open " + intent.getData());
        }
    }

    /**
     * Whether this app may install packages: the per-app permission from Android 8, the
     * unknown-sources setting before.
     */
    @SuppressWarnings("deprecation")
    public static boolean canInstallPackages(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        // The default of 0 treats a missing setting as not allowed.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }

    /**
     * Deletes the file at once and reports the outcome to the callback.
     */
    public static void deleteFile(File file, Activity activity, FileDeleteCallback callback) {
        // A null file counts as a failed delete and still reaches onFailure.
        boolean deleted = file != null && file.delete();
        AppLog.debug("Delete " + file + ": " + deleted);
        // The callback is optional and runs at once on the caller's thread.
        if (callback != null) {
            if (deleted) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    public interface FileDeleteCallback {
        void onSuccess();

        void onFailure();
    }
}
