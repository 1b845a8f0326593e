// Stand-in for the Facebook SDK (com.facebook), obfuscated and real names; see FacebookDevice.
package com.facebook;

/** AccessToken: o() isExpired, m() userId, l() token; e.e() the current token. */
public class a extends AccessToken {
    a(String userId, String token) {
        super(userId, token);
    }

    public boolean o() {
        return false;
    }

    public String m() {
        return userId;
    }

    public String l() {
        return token;
    }

    public static class e {
        public static a e() {
            return current;
        }
    }
}
