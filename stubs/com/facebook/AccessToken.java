// Stand-in for the Facebook SDK (com.facebook), obfuscated and real names; see FacebookDevice.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public class AccessToken {
    static a current;

    protected final String userId;
    protected final String token;

    AccessToken(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public Set<String> getPermissions() {
        return Collections.singleton("public_profile");
    }
}
