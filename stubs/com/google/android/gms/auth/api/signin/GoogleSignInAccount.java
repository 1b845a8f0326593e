// Stand-in for Google Play services' GoogleSignInAccount: g() id token, h() e-mail, d() display name.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String idToken, String email, String displayName) {
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String g() {
        return idToken;
    }

    public String h() {
        return email;
    }

    public String d() {
        return displayName;
    }
}
