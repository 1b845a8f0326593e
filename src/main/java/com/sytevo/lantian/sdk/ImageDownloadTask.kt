/*
 * Downloads one image on AsyncTask's background thread and reports it to the listener on the UI
 * thread. load executes the task with a URL, and doInBackground decodes the stream at the first
 * parameter into a Bitmap. onPostExecute forwards the result to notifyResult, which reports a code
 * and the bitmap. A listener must be set before load.
 */
package com.sytevo.lantian.sdk

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

class ImageDownloadTask : AsyncTask<String, Void, Bitmap> {
    private val activity: Activity
    private val self: ImageDownloadTask
    constructor(activity: Activity) {
        this.self = this
        this.activity = activity
    }

    var listener: ImageLoadListener? = null
        private set

    fun setListener(listener: ImageLoadListener?) {
        this.listener = listener
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: String): Bitmap? {
        return downloadBitmap(*params)
    }

    public override fun onPostExecute(bitmap: Bitmap?) {
        notifyResult(bitmap)
    }

    public override fun onCancelled(bitmap: Bitmap?) {
        handleCancelled(bitmap)
    }

    override fun onCancelled() {
        super.onCancelled()
    }

    /**
     * An AsyncTask instance can be executed only once; calling load a second time on the same task
     * throws IllegalStateException.
     */
    fun load(url: String?) {
        self.execute(url)
    }

    protected fun handleCancelled(bitmap: Bitmap?) {
        super.onCancelled(bitmap)
    }

    // Reports -1 when the download failed, 0 with the bitmap otherwise
    protected fun notifyResult(bitmap: Bitmap?) {
        super.onPostExecute(bitmap)
        if (bitmap == null) {
            listener!!.onResult(-1, null)
            return
        }
        // Reached only for a non-null bitmap.
        listener!!.onResult(0, bitmap)
    }

    /**
     * Returns null when opening or reading the URL throws IOException, or when BitmapFactory
     * cannot decode the data. Either case is reported as -1.
     */
    protected fun downloadBitmap(vararg params: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // Only the first parameter is used; any extra URLs are ignored.
            val url: URL? = URL(params[0])
            val inputStream = url!!.openConnection().inputStream
            val bufferedInputStream = BufferedInputStream(inputStream)
            bitmap = BitmapFactory.decodeStream(bufferedInputStream)
            inputStream.close()
            bufferedInputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    interface ImageLoadListener {
        fun onResult(code: Int, bitmap: Bitmap?)
    }
}
