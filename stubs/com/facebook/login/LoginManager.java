// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LoginStatusCallback;

import java.util.Collection;

/** The login screen answers the callback registered last. */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Answers with the device's token, or fails when the player is not logged into Facebook. */
    public void retrieveLoginStatus(Context context, LoginStatusCallback status) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            status.onCompleted(token);
        } else {
            status.onFailure();
        }
    }

    /** The login screen: it logs in with the device's token, or is cancelled. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback == null) {
            return;
        }
        // Ignores the permissions and answers at once, unlike the SDK, which opens the login
        // screen and answers later.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onCancel();
        }
    }
}
