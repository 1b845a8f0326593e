// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
