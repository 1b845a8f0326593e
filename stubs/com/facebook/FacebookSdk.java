// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static String applicationId;
    public static String applicationName;
    public static boolean initialized;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setApplicationName(String name) {
        applicationName = name;
    }

    public static void sdkInitialize(Context context) {
        // Only sets a flag; the SDK also reads its configuration.
        initialized = true;
    }
}
