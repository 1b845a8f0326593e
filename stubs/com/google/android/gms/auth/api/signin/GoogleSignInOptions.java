// Stand-in for Google Play services' GoogleSignInOptions.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Requests no id here, whereas Play services' default already requests the user's id and basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false);

    public final boolean requestId;
    public final boolean requestEmail;

    private GoogleSignInOptions(boolean requestId, boolean requestEmail) {
        this.requestId = requestId;
        this.requestEmail = requestEmail;
    }

    public static class Builder {
        private boolean id;
        private boolean email;

        public Builder(GoogleSignInOptions base) {
            id = base.requestId;
            email = base.requestEmail;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(id, email);
        }
    }
}
