/*
 * Loads image, JSON and product-list resources on background threads and tracks whether each load
 * worked. pluginInit registers the object as a SyteVo event listener and then starts the three
 * loaders. Each loader reports its result by triggering a named status event through SyteVo.
 * handleEvent receives those events and sets the matching loaded flag, and it caches the product
 * JSON carried by the success event. Later "event.platform.p.infor" requests get that cached
 * string attached under "arg.products.infor". The loaders read mContext, so pluginInit must run
 * before any of them, and pluginDestory removes the listener again.
 */
package com.sytevo.lantian.vhaiw.resourceloader

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.sytevo.lantian.sdk.EventHandler
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.LMPlugin
import com.sytevo.lantian.sdk.NamedArgs
import com.sytevo.lantian.sdk.YQConstants
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class Plugin : LMPlugin, YQConstants, EventHandler {

    private lateinit var mContext: Context
    private var jsonLoaded = false
    private var imageLoaded = false
    private var productsLoaded = false
    private var productsJson: String? = null

    override fun pluginName(): String {
        return "resourceloader"
    }

    override fun pluginId(): String {
        return "com.sytevo.lantian.vhaiw.resourceloader.Plugin"
    }

    override fun pluginVersion(): String {
        return "1.0"
    }

    override fun pluginInVersion(): String {
        return "Resource loader"
    }

    /**
     * A null context returns false before anything is registered or started. The listener is added
     * before the threads start, so the status events they trigger can reach handleEvent.
     */
    override fun pluginInit(context: Context?): Boolean {
        if(null == context) return false
        mContext = context
        SyteVo.getInstance().addListener(this)
        loadImageResources()
        loadJsonResources()
        loadProducts(mContext)
        return true
    }

    override fun pluginActived(context: Context?): Boolean {
        return false
    }

    override fun pluginInactived(context: Context?): Boolean {
        return false
    }

    override fun pluginOnDestroy(context: Context?) {

    }

    override fun pluginDestory() {
        SyteVo.getInstance().removeListener(this)
    }

    override fun pluginNewIntent(activity: Activity?, intent: Intent?): Boolean {
        return false
    }

    override fun pluginActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        return false
    }

    /**
     * A null event throws here through the !! operator. Every path returns false. Names that match
     * no branch are ignored.
     */
    override fun handleEvent(event: NamedArgs?): Boolean {
        val name = event!!.name
        if (name != null && name.isNotEmpty()) {
            when (name) {
                in arrayOf(
                    "mosdk.image.loading.status.failed"
                ) -> {
                    imageLoaded = false
                }

                "event.platform.p.infor" -> {
                    // Until a product success event has arrived, productsJson is still null, so
                    // the request gets a null argument.
                    event.putArg("arg.products.infor", productsJson)
                }

                "mosdk.json.loading.status.success" -> {
                    jsonLoaded = true
                }

                "mosdk.product.json.loading.status.success" -> {
                    productsLoaded = true
                    // productsJson is only overwritten when the success event carries the
                    // argument. A non-String value would make the cast throw.
                    event.getArg("arg.products.infor")?.let {
                        productsJson = it as String?
                    }
                }

                "mosdk.image.loading.status.success" -> {
                    imageLoaded = true
                }

                in arrayOf("mosdk.product.json.loading.status.failed") -> {
                    productsLoaded = false
                }

                in arrayOf(
                    "mosdk.json.loading.status.failed"
                ) -> {
                    jsonLoaded = false
                }
            }
        }
        return false
    }

    /**
     * Lines are appended without separators, so line breaks are lost: a file with "{" and "}" on
     * two lines yields "{}". An IOException keeps whatever was read before it. An empty result,
     * from a missing or empty asset, becomes null.
     */
    private fun loadProductsFromAssets(context: Context?): String? {
        if (null == context) return null
        val builder = StringBuilder()
        try {
            BufferedReader(InputStreamReader(context.assets.open("sytevo_products.json"))).use { reader ->
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    builder.append(line)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val str = builder.toString()
        return if (str.isNotEmpty()) str else null
    }

    private fun loadImageResources() {
        // Skips the reload only once a success event has set the flag. On a first init all three
        // flags are still false.
        if (imageLoaded) return
        val th: Thread = object : Thread() {
            override fun run() {
                ResourceLoader.shared().loadImages(mContext)
                // Inside the object expression, "this" is the Thread, so the thread is the event's
                // source. The event starts as success and is renamed to failed when ResourceLoader
                // reports it is not loaded.
                val status = NamedArgs(this, "mosdk.image.loading.status.success")
                if (!ResourceLoader.shared().isLoaded) {
                    status.name = "mosdk.image.loading.status.failed"
                }
                SyteVo.getInstance().trigger(status)
            }
        }
        th.start()
    }

    private fun loadJsonResources() {
        if (jsonLoaded) return
        val th: Thread = object : Thread() {
            override fun run() {
                DLJsonTool.shared().loadJson(mContext)
                // Follows the same success-then-rename pattern as the image loader, based on
                // DLJsonTool's isLoaded.
                val status = NamedArgs(this, "mosdk.json.loading.status.success")
                if (!DLJsonTool.shared().isLoaded) {
                    status.name = "mosdk.json.loading.status.failed"
                }
                SyteVo.getInstance().trigger(status)
            }
        }
        th.start()
    }

    private fun loadProducts(context: Context) {
        if (productsLoaded) return
        val th: Thread = object : Thread() {
            override fun run() {
                // A null string stands for both a missing and an empty asset, and either one turns
                // the event into the failed one. On success the JSON travels in the event for
                // handleEvent to cache.
                val str = loadProductsFromAssets(context)
                val status = NamedArgs(this, "mosdk.product.json.loading.status.success")
                if (str != null) {
                    status.putArg("arg.products.infor", str)
                } else {
                    status.name = "mosdk.product.json.loading.status.failed"
                }
                SyteVo.getInstance().trigger(status)
            }
        }
        th.start()
    }
}
