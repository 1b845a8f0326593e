/*
 * Asks the user for leave to install packages and, once it is given, passes the APK path from the
 * launching intent's "apkPath" extra to Global.InstallApp. On API 26 and above, it opens the
 * unknown-sources settings screen and checks canRequestPackageInstalls when that screen returns.
 * While leave is still missing, it shows a toast and asks again after 20 seconds. Below API 26, it
 * issues a runtime request whose result is not acted on.
 */
package com.zalvorix.gamesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

public class PermissionActivity extends Activity
{
    /**
     * Request code used by both request paths and checked in the result handler.
     */
    public final int INSTALL_PACKAGES_REQUEST_CODE = 10;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra yields null when the extra is missing, which replaces the empty default
        // below.
        apkPath = getIntent().getStringExtra("apkPath");

        requestPermission();
    }
    String apkPath = "";
    /** Posts the retries, which end with the activity. */
    private final Handler handler = new Handler();
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        if (requestCode == INSTALL_PACKAGES_REQUEST_CODE) {
            if (getPackageManager().canRequestPackageInstalls()) {
                Global.InstallApp(PermissionActivity.this,apkPath);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PermissionActivity.this,"No Permission",Toast.LENGTH_LONG).show();
                    }
                });
                // Each refusal schedules one more retry after 20000 ms, so the prompt repeats
                // until leave is given or the activity is destroyed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestPermission();
                            }
                        });
                    }
                },20000);

            }
        }
    }
    /**
     * From API 26 installing needs the user's leave in the unknown-sources screen, which answers
     * through onActivityResult; it is no runtime permission.
     */
    void requestPermission() {
        if (Build.VERSION.SDK_INT >= 26) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())), INSTALL_PACKAGES_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the settings result with empty arrays. The handler reads only the request code
        // and the package manager, so no grant data is needed.
        onRequestPermissionsResult(requestCode, new String[0], new int[0]);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
