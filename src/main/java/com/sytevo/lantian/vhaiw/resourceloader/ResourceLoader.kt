/*
 * Names resolve through getIdentifier, where id 0 means no resource and yields null. loadImages
 * finds the SDK's drawables by reflecting over the generated R.drawable fields, so later getBitmap
 * calls hit the cache. The cache is filled under a lock on the map, so start-up loading and
 * lookups may run on different threads; a name that decodes to null is not stored and is decoded
 * again on each call.
 */
package com.sytevo.lantian.vhaiw.resourceloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import com.sytevo.lantian.sdk.R

/**
 * The SDK's images, looked up by drawable resource name. loadX reads the resource each time;
 * getX serves bitmaps from the cache that loadImages fills at start-up. A name with no resource
 * gives null.
 */
class ResourceLoader private constructor() {
    private val bitmaps = HashMap<String, Bitmap>()

    /**
     * Volatile so other threads see loadImages finishing.
     */
    @Volatile
    var isLoaded = false
        private set

    /** Decodes the SDK's images (its drawables named mosdk_, dmsdk_ and dl_) into the cache. */
    fun loadImages(context: Context?) {
        context ?: return
        for (field in R.drawable::class.java.fields) {
            if (field.name.startsWith("mosdk_") || field.name.startsWith("dmsdk_") || field.name.startsWith("dl_")) {
                cached(context, field.name)
            }
        }
        isLoaded = true
    }

    /**
     * The first call for a name decodes and stores the bitmap; later calls return the stored one.
     */
    private fun cached(context: Context, name: String): Bitmap? = synchronized(bitmaps) {
        bitmaps[name] ?: loadBitmap(context, name)?.also { bitmaps[name] = it }
    }

    companion object {
        private val instance = ResourceLoader()

        @JvmStatic
        fun shared(): ResourceLoader = instance

        private fun idOf(context: Context, name: String): Int =
            context.resources.getIdentifier(name, "drawable", context.packageName)

        @JvmStatic
        fun loadBitmap(context: Context?, name: String?): Bitmap? {
            if (context == null || name.isNullOrEmpty()) return null
            val id = idOf(context, name)
            // decodeResource gives null when the resource is not a decodable bitmap, such as an
            // XML drawable.
            return if (id == 0) null else BitmapFactory.decodeResource(context.resources, id)
        }

        @JvmStatic
        fun loadDrawable(context: Context?, name: String?): Drawable? {
            if (context == null || name.isNullOrEmpty()) return null
            val id = idOf(context, name)
            return if (id == 0) null else context.resources.getDrawable(id, context.theme)
        }

        @JvmStatic
        fun getBitmap(context: Context?, name: String?): Bitmap? {
            if (context == null || name.isNullOrEmpty()) return null
            return instance.cached(context, name)
        }

        @JvmStatic
        fun getDrawable(context: Context?, name: String?): Drawable? = loadDrawable(context, name)
    }
}
