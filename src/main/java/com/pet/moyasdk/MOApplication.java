package com.pet.moyasdk;

import android.app.Application;

import com.sytevo.lantian.sdk.SyteVo;

import java.io.File;

public class MOApplication extends Application {

    private final String TAG = "MOApplication";

    public String getStringValue(String key, String type) {
        // getIdentifier returns 0 when no resource of this name and type exists in this package,
        // so the placeholder "..." is returned instead of looking up an invalid id.
        // Integer resources are of the resource type "integer".
        int id = getResources().getIdentifier(key, "int".equals(type) ? "integer" : type, getPackageName());
        if (id == 0) {
            return "...";
        }
        switch (type) {
            case "string":
                return getResources().getString(id);
            case "bool":
                return String.valueOf(getResources().getBoolean(id));
            case "int":
                return String.valueOf(getResources().getInteger(id));
            default:
                return "";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SyteVo.shared().ApplicationInit(this);
    }

    static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        // Children are deleted first because delete() fails on a directory that still has entries;
        // child results are ignored, and only the top-level delete result is returned.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteFile(f);
            }
        }
        return file.delete();
    }

    @Override
    public void onTerminate() {
        SyteVo.shared().applicationDestroy();
        super.onTerminate();
    }
}
