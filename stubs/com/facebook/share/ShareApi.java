// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

public class ShareApi {
    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        // Answers like the dialog and posts nothing.
        com.facebook.share.widget.ShareDialog.answer(callback);
    }
}
