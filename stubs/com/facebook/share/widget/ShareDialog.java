// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDevice;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/** Posts when a test set a post id for it (FacebookDevice.sharePosts), and is cancelled otherwise. */
public class ShareDialog {
    public enum Mode {
        AUTOMATIC, FEED
    }

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> type) {
        // Always true here; the SDK checks whether the content type can be shown on this device.
        return true;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        answer(callback);
    }

    public void show(ShareContent content, Mode mode) {
        answer(callback);
    }

    public static void answer(FacebookCallback<Sharer.Result> callback) {
        if (callback == null) {
            return;
        }
        String id = FacebookDevice.takePost();
        if (id != null) {
            callback.onSuccess(new Sharer.Result(id));
        } else {
            callback.onCancel();
        }
    }
}
