/*
 * Each listener is bound to one ImageView at construction, so it serves a single download target,
 * and only code 0 counts as success.
 */
package com.sytevo.lantian.sdk

import android.graphics.Bitmap
import android.widget.ImageView

/**
 * Shows a downloaded image in its view; a failed download leaves the view as it is.
 */
class ImageViewListener(private val view: ImageView) : ImageDownloadTask.ImageLoadListener {
    override fun onResult(code: Int, bitmap: Bitmap?) {
        if (code == 0 && bitmap != null) {
            view.setImageBitmap(bitmap)
        }
    }
}
