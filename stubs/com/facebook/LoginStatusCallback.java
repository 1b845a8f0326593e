// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook;

public interface LoginStatusCallback {
    void onCompleted(AccessToken token);

    void onFailure();

    void onError(Exception e);
}
