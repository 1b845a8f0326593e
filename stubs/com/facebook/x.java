// Stand-in for the Facebook SDK (com.facebook), obfuscated and real names; see FacebookDevice.
package com.facebook;

/** LoginStatusCallback. */
public interface x {
    void onCompleted(a token);

    void onFailure();

    void onError(Exception e);
}
