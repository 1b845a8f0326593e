// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook.gamingservices;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDevice;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/** Sends the request to the recipients a test set (FacebookDevice.requestRecipients), and is cancelled otherwise. */
public class GameRequestDialog {
    private static int requests;
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * Ignores the content and answers at once, unlike the SDK's dialog, which opens a screen and
     * answers later.
     */
    public void show(GameRequestContent content) {
        if (callback == null) {
            return;
        }
        List<String> to = FacebookDevice.takeRecipients();
        if (to != null) {
            callback.onSuccess(new Result("request-" + (++requests), to));
        } else {
            callback.onCancel();
        }
    }

    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        public Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
