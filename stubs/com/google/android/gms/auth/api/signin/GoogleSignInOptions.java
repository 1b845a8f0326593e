// Stand-in for Google Play services' GoogleSignInOptions (obfuscated builder methods: b() id token,
// c() e-mail, a() build; f the default sign-in).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions f = new GoogleSignInOptions(false, false);

    public final boolean requestIdToken;
    public final boolean requestEmail;

    private GoogleSignInOptions(boolean requestIdToken, boolean requestEmail) {
        this.requestIdToken = requestIdToken;
        this.requestEmail = requestEmail;
    }

    public static class Builder {
        private boolean idToken;
        private boolean email;

        public Builder(GoogleSignInOptions base) {
            idToken = base.requestIdToken;
            email = base.requestEmail;
        }

        public Builder b() {
            idToken = true;
            return this;
        }

        public Builder c() {
            email = true;
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(idToken, email);
        }
    }
}
