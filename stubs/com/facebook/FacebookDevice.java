// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * What the Facebook app on the device would answer. Login completes only with a token a test set
 * (setLoggedIn), a share only with a post id a test set (sharePosts), a game request only with the
 * recipients a test set (requestRecipients); everything else is cancelled. Nothing goes to a network.
 */
public class FacebookDevice {
    static String postId;
    static List<String> recipients;
    /** The application whose app events are tracked (activateApp). */
    public static android.app.Application activated;

    /** Purchases logged through the app-events logger: "amount currency". */
    public static final List<String> loggedPurchases = new ArrayList<>();

    /** The player is logged into Facebook as userId, with this token. */
    public static void setLoggedIn(String userId, String token) {
        AccessToken.current = new AccessToken(userId, token);
    }

    /** The next share dialog posts and answers with this id. */
    public static void sharePosts(String id) {
        postId = id;
    }

    /** The post id of the next share, used once; null when the player cancels. */
    public static synchronized String takePost() {
        String id = postId;
        postId = null;
        return id;
    }

    /** The recipients of the next game request, used once; null when the player cancels. */
    public static synchronized List<String> takeRecipients() {
        List<String> ids = recipients;
        recipients = null;
        return ids;
    }

    /** The next game request goes to these friends. */
    public static void requestRecipients(List<String> ids) {
        recipients = ids;
    }
}
