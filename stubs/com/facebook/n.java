// Stand-in for the Facebook SDK (com.facebook), obfuscated and real names; see FacebookDevice.
package com.facebook;

import android.content.Context;

/** FacebookSdk: D() application id, E() application name, B() initialize. */
public class n {
    public static String applicationId;
    public static String applicationName;
    public static boolean initialized;

    public static void D(String id) {
        applicationId = id;
    }

    public static void E(String name) {
        applicationName = name;
    }

    public static void B(Context context) {
        initialized = true;
    }
}
