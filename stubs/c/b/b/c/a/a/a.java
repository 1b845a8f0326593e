// Stand-in for Google Play services' sign-in entry point (obfuscated Auth): g is the sign-in API,
// j the sign-in client. The device has no signed-in Google account unless a test signs one in with
// signIn; the sign-in screen answers with that account, or with none. Nothing goes to a network.
package c.b.b.c.a.a;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class a {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final Object g = new Object();
    public static final SignIn j = new SignIn();

    private static GoogleSignInAccount signedIn;

    /** The account signed in on the device; null signs out. */
    public static void signIn(GoogleSignInAccount account) {
        signedIn = account;
    }

    public static class SignIn {
        /** The sign-in screen's intent. */
        public Intent a(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        /** The answer the sign-in screen gave in data. */
        public GoogleSignInResult b(Intent data) {
            return new GoogleSignInResult(signedIn);
        }
    }
}
