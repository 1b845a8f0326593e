// Stand-in for Google Play services' advertising id (com.google.android.gms.ads.identifier).
// The device has no advertising id unless a test sets one with setAdvertisingId; nothing goes to a network.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    private static String advertisingId;

    /** What the device reports; null for none. */
    public static void setAdvertisingId(String id) {
        advertisingId = id;
    }

    public static Info getAdvertisingIdInfo(Context context) {
        // Gives null and throws nothing, unlike Play services, which declares checked exceptions.
        return advertisingId == null ? null : new Info(advertisingId);
    }

    public static class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
