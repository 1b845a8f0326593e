// Stand-in for the Facebook SDK (com.facebook), obfuscated and real names; see FacebookDevice.
package com.facebook;

public class FacebookException extends j {
    public FacebookException(String message) {
        super(message);
    }
}
