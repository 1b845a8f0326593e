// Stand-in for the Facebook SDK (com.facebook), obfuscated and real names; see FacebookDevice.
package com.facebook;

/** FacebookException. */
public class j extends RuntimeException {
    public j(String message) {
        super(message);
    }
}
