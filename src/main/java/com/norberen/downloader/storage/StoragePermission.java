package com.norberen.downloader.storage;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import util.log.AppLog;

/**
 * Helper methods for dealing with storage permission on Android 6.0 (API 23)
 */
public class StoragePermission {
    /**
     * Only one callback is held at a time, so a newer request replaces the listener of an earlier
     * pending one.
     */
    private static PermissionCallback callback;

    /*
    Call with the result of a permission request
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity){
        switch (requestCode) {
            // Must match the request code passed to requestPermissions below; other codes are
            // ignored.
            case 99:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if(callback != null)
                        callback.onGranted();

                } else {
                    // permission denied
                    if(callback != null)
                        callback.onDenied();
                }
                break;
        }
    }

    /**
     * Checks if permission is granted for writing to external storage
     * @param activity The calling activity
     * @return True if permission is already granted
     */
    public static boolean hasStoragePermission(Activity activity){
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests permission and shows callback when permission is granted or denied
     * @param activity The calling activity
     * @return True if permission is already granted
     */
    public static boolean requestStoragePermission(Activity activity, PermissionCallback permissionCallback){
        if(activity == null)
            return false;

        // Stored before the check, so a null callback from the silent variant also clears any
        // earlier listener.
        callback = permissionCallback;

        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppLog.log("Should show explanation for storage permission!");
            }
            // READ is requested alongside WRITE, but only WRITE decides the return value and the
            // result outcome.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    99);
            // False means a prompt was shown; the outcome arrives later through
            // onRequestPermissionsResult.
            return false;
        }

        return true;
    }

    /**
     * Requests permission without a callback
     * @param activity The calling activity
     * @return True if permission is already granted
     */
    public static boolean requestStoragePermissionSilently(Activity activity){
        return requestStoragePermission(activity, null);
    }

    public interface PermissionCallback{
        public void onGranted();
        public void onDenied();
    }

}
