// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public class AccessToken {
    static AccessToken current;

    private final String userId;
    private final String token;

    AccessToken(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public boolean isExpired() {
        // Never expires here, unlike the Facebook SDK, which checks its expiry time.
        return false;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return Collections.singleton("public_profile");
    }
}
