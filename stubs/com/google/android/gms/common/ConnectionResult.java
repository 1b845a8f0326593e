// Stand-in for Google Play services' ConnectionResult; g() is its error code.
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int g() {
        return errorCode;
    }
}
