// Stand-in for the Facebook SDK (com.facebook), obfuscated and real names; see FacebookDevice.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;

import com.facebook.h;
import com.facebook.x;

import java.util.Collection;

/** LoginManager: f() instance, q() registerCallback, t() retrieveLoginStatus, m() logInWithReadPermissions. */
public class k {
    private static final k instance = new k();
    private h<m> callback;

    public static k f() {
        return instance;
    }

    public void q(com.facebook.f manager, h<m> callback) {
        this.callback = callback;
    }

    /** Answers with the device's token, or fails when the player is not logged into Facebook. */
    public void t(Context context, x status) {
        com.facebook.a token = com.facebook.a.e.e();
        if (token != null) {
            status.onCompleted(token);
        } else {
            status.onFailure();
        }
    }

    /** The login screen: it logs in with the device's token, or is cancelled. */
    public void m(Activity activity, Collection<String> permissions) {
        if (callback == null) {
            return;
        }
        com.facebook.a token = com.facebook.a.e.e();
        if (token != null) {
            callback.onSuccess(new m(token));
        } else {
            callback.onCancel();
        }
    }
}
