// Stand-in for the Facebook SDK (com.facebook), obfuscated and real names; see FacebookDevice.
package com.facebook.login;

/** LoginResult: a() the access token. */
public class m {
    private final com.facebook.a token;

    m(com.facebook.a token) {
        this.token = token;
    }

    public com.facebook.a a() {
        return token;
    }
}
