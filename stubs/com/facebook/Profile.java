// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook;

public class Profile {
    private final String id;

    Profile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static Profile getCurrentProfile() {
        return AccessToken.current == null ? null : new Profile(AccessToken.current.getUserId());
    }
}
