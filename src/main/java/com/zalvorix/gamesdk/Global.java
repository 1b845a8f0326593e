/*
 * Hands an APK file to the system package installer, passing it as a content URI from the app's
 * FileProvider rather than as a raw file path.
 */
package com.zalvorix.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Helpers that Unity and PermissionActivity call.
 */
public class Global {
    /**
     * Starts the system installer for the APK at apkPath, shared through the app's FileProvider.
     */
    public static void InstallApp(Activity activity, String apkPath) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK starts the
        // installer in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
