// Stand-in for Google Play services' Status: e() is success, d() the status message.
package com.google.android.gms.common.api;

public class Status implements Result {
    private final boolean success;
    private final String message;

    public Status(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean e() {
        return success;
    }

    public String d() {
        return message;
    }
}
