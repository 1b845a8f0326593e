// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook;

import android.os.Bundle;

/** Answers /me/invitable_friends with the recipients a test set, as the Graph API's JSON. */
public class GraphRequest {
    private final String path;
    private final Callback callback;

    public GraphRequest(AccessToken token, String path, Bundle params, HttpMethod method, Callback callback) {
        this.path = path;
        this.callback = callback;
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public static class GraphResponse {
        private final String raw;

        GraphResponse(String raw) {
            this.raw = raw;
        }

        public String getRawResponse() {
            return raw;
        }
    }

    public void executeAsync() {
        // Answers at once on the caller's thread, unlike the SDK's background request; any other
        // path gets empty data.
        org.json.JSONArray data = new org.json.JSONArray();
        if ("/me/invitable_friends".equals(path) && FacebookDevice.recipients != null) {
            for (String id : FacebookDevice.recipients) {
                data.put(new org.json.JSONObject(java.util.Collections.singletonMap("id", id)));
            }
        }
        if (callback != null) {
            callback.onCompleted(new GraphResponse("{\"data\":" + data + "}"));
        }
    }
}
