// Stand-in for Google Play services' sign-in entry point (Auth). The device has no signed-in Google
// account unless a test signs one in with signIn; the sign-in screen answers with that account, or
// with none. Nothing goes to a network.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class Auth {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final Object GOOGLE_SIGN_IN_API = new Object();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private static GoogleSignInAccount signedIn;

    /** The account signed in on the device; null signs out. */
    public static void signIn(GoogleSignInAccount account) {
        signedIn = account;
    }

    public static class SignInApi {
        /** The sign-in screen's intent. */
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        /** The answer the sign-in screen gave in data. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // Ignores data and answers with the device's account, unlike Play services, which
            // reads the result from the intent.
            return new GoogleSignInResult(signedIn);
        }
    }
}
