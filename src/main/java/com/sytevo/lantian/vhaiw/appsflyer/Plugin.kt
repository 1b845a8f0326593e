/*
 * Starts the AppsFlyer SDK from values in the SyteVo configuration, then subscribes to SyteVo
 * events and forwards two of them to AppsFlyer. pluginInit must run first: it sets initialized and
 * registers the plugin as a listener, and handleEvent drops every event until initialized is true.
 * A billing-end event becomes a purchase event carrying revenue, currency, channel and product
 * identifier. A statistics event becomes an event named by its argument, with no parameters. The
 * conversion listener callbacks are empty, so attribution data arrives but is not used.
 */
package com.sytevo.lantian.vhaiw.appsflyer

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.sytevo.lantian.sdk.BKProduct
import com.sytevo.lantian.sdk.EventHandler
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.LMPlugin
import com.sytevo.lantian.sdk.NamedArgs
import com.sytevo.lantian.sdk.YQConstants

/**
 * AppsFlyer plugin. It starts the AppsFlyer SDK in pluginInit, then turns SyteVo billing-end and
 * statistics events into AppsFlyer in-app events.
 */
class Plugin : AppsFlyerConversionListener, LMPlugin, YQConstants, EventHandler {
    /**
     * Set only after the SDK has been started; it stops pluginInit from starting the SDK a second
     * time and gates handleEvent.
     */
    private var initialized = false

    /**
     * Both are stored only after a successful start, and no other method here reads them.
     */
    private var appId: String? = null
    private var appKey: String? = null

    override fun pluginName(): String {
        return "AppsFlyer SDK"
    }

    override fun pluginId(): String {
        return "com.sytevo.lantian.vhaiw.appsflyer.Plugin"
    }

    override fun pluginVersion(): String {
        return "1.13.0"
    }

    override fun pluginInVersion(): String {
        return "1.0.10003"
    }

    /**
     * Returns true without starting anything when the app id is absent, so the plugin reports
     * success but stays uninitialized and ignores events. A present id with no key returns false.
     * The SDK is given the application context rather than the context that was passed in.
     */
    override fun pluginInit(aContext: Context?): Boolean {
        if (initialized) {
            return true
        }

        if (aContext == null) {
            return false
        }

        val sdk = SyteVo.getInstance()

        val pAppId = sdk.getValue("mosdk_appsflyer_app_id")
        if (pAppId.isNullOrEmpty()) {
            return true
        }

        val pAppKey = sdk.getValue("mosdk_appsflyer_app_key")
        if (pAppKey.isNullOrEmpty()) {
            return false
        }

        val context = aContext.applicationContext
        val af = AppsFlyerLib.getInstance()
        af.init(pAppKey, this, context)
        af.start(context)

        appId = pAppId
        appKey = pAppKey

        initialized = true

        // Registration comes last, after initialized is true, so any event delivered to this
        // listener passes the guard in handleEvent.
        return registerListener()
    }

    /**
     * Only unsubscribes from SyteVo events. The AppsFlyer SDK keeps running and initialized stays
     * true, so a later pluginInit returns true without registering the listener again.
     */
    override fun pluginDestory() {
        SyteVo.getInstance().removeListener(this)
    }

    override fun pluginActived(context: Context?): Boolean {
        return false
    }

    override fun pluginInactived(context: Context?): Boolean {
        return false
    }

    override fun pluginOnDestroy(context: Context?) {

    }

    override fun pluginActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }

    override fun pluginNewIntent(activity: Activity?, intent: Intent?): Boolean {
        return false
    }

    private fun registerListener(): Boolean {
        SyteVo.getInstance().addListener(this)
        return true
    }

    override fun onAppOpenAttribution(map: Map<String, String>) {
    }

    override fun onAttributionFailure(s: String) {
    }

    override fun onConversionDataFail(s: String) {
    }

    override fun onConversionDataSuccess(map: Map<String, Any>) {
    }

    /**
     * Every path returns false, including the ones that log an event, so this handler never
     * returns true to its caller.
     */
    override fun handleEvent(args: NamedArgs?): Boolean {
        if (!initialized) {
            return false
        }

        val pEvent = args ?: return false
        val pEventName = pEvent.name

        if (pEventName.isNullOrEmpty()) {
            return false
        }

        if (pEventName == "event.platform.billing.start") {
            return false
        } else if (pEventName == "event.platform.billing.end") {
            // A missing or wrongly typed channel, product or context drops the purchase without
            // logging anything.
            val pChannel = pEvent.getArg("arg.channel") as? String ?: return false
            val pProduct = pEvent.getArg("arg.product") as? BKProduct ?: return false
            val pContext = pEvent.getArg("arg.context") as? Context ?: return false

            // Example: a product of type "e" whose getFloatP() is 100 is logged as revenue 3.2 in
            // USD. Other types keep their own amount and currency code.
            var pAmount = pProduct.getFloatP()
            var pCurrency = pProduct.getCurrencyCode()
            // products of type "e" are reported in USD
            if ("e" == pProduct.getType()) {
                // The amount in units is scaled by 0.032. For example, 2,000,000 micros become 0.064.
                pAmount = (pProduct.getFloatP() * 0.032f).toFloat()
                pCurrency = "USD"
            }
            val af = AppsFlyerLib.getInstance()
            val transactionProperties = HashMap<String, Any?>()
            transactionProperties[AFInAppEventParameterName.REVENUE] = pAmount
            transactionProperties[AFInAppEventParameterName.CONTENT_TYPE] = pChannel
            transactionProperties[AFInAppEventParameterName.CONTENT_ID] = pProduct.getIdentifier()
            transactionProperties[AFInAppEventParameterName.CURRENCY] = pCurrency
            af.logEvent(pContext, AFInAppEventType.PURCHASE, transactionProperties)
            return false
        } else if (pEventName == "event.platform.event.statistics") {
            // Statistics events need only a context and a name, and the name is passed to
            // AppsFlyer as the event type.
            val pContext = pEvent.getArg("arg.context") as? Context ?: return false
            val pStatisticsName = pEvent.getArg("arg.event.statistics.name") as String
            val af = AppsFlyerLib.getInstance()
            af.logEvent(pContext , pStatisticsName, null)
            return false
        }
        return false
    }
}
