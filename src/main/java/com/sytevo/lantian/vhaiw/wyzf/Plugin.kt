/*
 * Runs a purchase flow for an SDK plugin. A start event stores the role, server, product and
 * extras, then opens a style-selection screen that shows discount values. The chosen style either
 * opens a browser page or web pay screen, or goes down an external-app path: it waits for the
 * configured package to be installed, creates a server order on a background thread and returns
 * the code through a slot to slotHandled, which launches the app for a result. That result is
 * verified on another thread and sent through a second slot to handleCreateOrderResult, which
 * tells the trade listener. Fields set in handleEvent are read by every later step, so the start
 * event must come first.
 */
package com.sytevo.lantian.vhaiw.wyzf

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.sytevo.lantian.sdk.BKProduct
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.DiscountProductInfo
import com.sytevo.lantian.sdk.EventHandler
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.LMPlugin
import com.sytevo.lantian.sdk.NamedArgs
import com.sytevo.lantian.sdk.PayInfo
import com.sytevo.lantian.sdk.PaymentApi
import com.sytevo.lantian.sdk.QZTradeDelegate
import com.sytevo.lantian.sdk.SlotListener
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.ZRError
import org.json.JSONException
import org.json.JSONObject
import java.util.Vector

/**
 * One object implements the plugin, event, payment, slot, install and product callbacks, so the
 * same instance is registered as event listener, slot handler and install callback.
 */
class Plugin : LMPlugin, YQConstants, EventHandler, PaymentApi, SlotListener, PluginInstallListener.InstallCallback, ProductRequests.ProductCallback {

    companion object

    /**
     * Purchase context copied from the start event in handleEvent and read later by the order, web
     * pay, browser and purchase-event paths; null until that event is handled.
     */
    private var serverId: String? = null
    private var roleName: String? = null
    private var extra1: String? = null
    private var extra2: String? = null

    /**
     * Product being bought; the order, sku suffix, browser and web pay paths dereference it with
     * !!, so they need handleEvent to have run first.
     */
    private var product: BKProduct? = null
    private var productNumber: String? = null

    /**
     * Set by the discount-success event; when no entry matches the product id, handleEvent stops
     * and the style screen never opens.
     */
    private var discountInfos: Array<DiscountProductInfo>? = null

    /**
     * Activity from the start event, used to start screens and, through its application context,
     * to register and unregister installListener.
     */
    private var activity: Activity? = null
    private var appId: String? = null
    private var locale: String? = null
    /**
     * Package of the external payment app, read from config in onGpExtraSelected;
     * startGooglePayActivity builds its class name from it and verifyPurchase sends it to the
     * server.
     */
    private var packageName: String? = null

    /**
     * Non-null only while a package receiver is registered; onPackageAdded and pluginDestory
     * unregister it and set it back to null, and onGpExtraSelected only registers when it is null,
     * so at most one is registered.
     */
    private var installListener: PluginInstallListener? = null
    /**
     * Products accepted by the latest queryProducts call; each call clears it first.
     */
    private val products = Vector<BKProduct>()

    // startPayment
    override fun startPayment(activity: Activity?, payInfo: PayInfo?) {
        // NOT INTERESTED !
    }

    /**
     * Accepts only products of type "d". The first product of another type reports failure 300100
     * and stops, leaving the vector with the products before it; e.g. [d, d, x] stores two, then
     * fails. Without a trade listener nothing happens, not even the clear. A null array or element
     * throws through !!.
     */
    override fun queryProducts(context: Activity?, products: Array<BKProduct?>?) {

        val listener = SyteVo.getInstance().tradeListener ?: return

        val vector = this.products
        vector.clear()

        for (p in products!!) {
            when (p!!.type) {
                "d" -> vector.addElement(p)
                else -> {
                    // Invalid product type.
                    listener.requestProductsFailure(ZRError(300100, "Invalid proudct type"))
                    return
                }
            }
        }

        // Success passes back the whole input array, not the vector; the cast holds because null
        // elements already threw above.
        listener.requestProductsSuccess(products as Array<BKProduct>)
    }

    override fun setTradeDelegate(delegate: QZTradeDelegate?) {
        // NOT INTERESTED !
    }

    override fun setListener(listener: PaymentApi.PaymentListener?) {
        // NOT INTERESTED !
    }

    override fun release() {
        // NOT INTERESTED !
    }

    override fun getSdkVersion(): String = "d"

    // Plugin
    fun onPluginReset() {
        // NOT INTERESTED !
    }

    override fun pluginId(): String = "com.sytevo.lantian.vhaiw.wyzf.Plugin"

    override fun pluginInVersion(): String? = null

    override fun pluginName(): String = "Wl Pt"

    override fun pluginVersion(): String? = null

    override fun pluginActived(context: Context?): Boolean = false

    override fun pluginInactived(context: Context?): Boolean = false

    /**
     * Undoes pluginInit: removes the event listener and both slot registrations, then unregisters
     * any pending install receiver.
     */
    override fun pluginDestory() {
        val sdk = SyteVo.getInstance()
        sdk.removeListener(this)
        sdk.slotUnregister("slot_id_complete_order_for_extral_plugin")
        sdk.slotUnregister("slot_id_create_order_for_extral_plugin")
        // unregister package add/remove listener
        if (null != installListener) {
            // installListener is registered only through activity's application context, so
            // whenever it is non-null, activity was already set.
            activity!!.applicationContext.unregisterReceiver(installListener)
            installListener = null
        }
    }

    /**
     * Registers this object for events and for both slots; slotHandled only receives those slot
     * messages after this runs. Always returns true.
     */
    override fun pluginInit(context: Context?): Boolean {

        val sdk = SyteVo.getInstance()
        sdk.addListener(this)
        sdk.slotRegister("slot_id_create_order_for_extral_plugin", this)
        sdk.slotRegister("slot_id_complete_order_for_extral_plugin", this)

        return true
    }

    override fun pluginNewIntent(activity: Activity?, intent: Intent?): Boolean = false

    override fun pluginOnDestroy(context: Context?) {
        // NOT INTERESTED !
    }

    /**
     * Forwards to handleActivityResult, which checks the request code and returns false on every
     * path.
     */
    override fun pluginActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, intent: Intent?): Boolean = handleActivityResult(
            activity, requestCode, requestCode, intent)

    // Slot callback handled
    override fun slotHandled(slot: String?, args: Map<String, Any>?) {
        // Receives results posted by the two background threads. For the create slot, 500200 shows
        // the server's code directly, other non-zero codes go through handleCreateOrderResult, and
        // 0 launches the payment app with the order id. The complete slot always goes through
        // handleCreateOrderResult. Slot args are assumed non-null.
        when (slot) {
            "slot_id_create_order_for_extral_plugin" -> {
                // The cast throws if arg.return is missing or not an Int; createOrderInBackground
                // always sets it.
                val resultCode = args!!["arg.return"] as Int
                if (500200 == resultCode) {
                    // requestCreateOrder stores the server ret under code whenever it returns
                    // 500200.
                    val error = args["code"] as Int
                    DeviceInfoHelper.showErrorCode(activity, error)
                } else if (0 != resultCode) {
                    // no order: the network, data or argument error is shown and the trade fails
                    handleCreateOrderResult(args)
                } else {
                    // Set by requestCreateOrder only on a zero result.
                    val orderid = args["orderid"] as String?
                    try {
                        args["isSandbox"] as Int
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The app's reply comes back to handleActivityResult with request code 38484.
                    startGooglePayActivity(orderid)
                }
            }
            "slot_id_complete_order_for_extral_plugin" -> {
                // These args come from verifyPurchaseInBackground and hold arg.return plus any
                // order, code and message verifyPurchase added.
                handleCreateOrderResult(args)
            }
            else -> {
                // NOT INTERESTED, IGNORE !
            }
        }
    }

    // Event receiver
    override fun handleEvent(event: NamedArgs?): Boolean {

        // Only the start event counts as handled; the discount event changes state but still
        // returns false.
        var handled = false

        // A null event throws; a null or empty name returns false.
        val name = event!!.name
        if (name != null && !name.isEmpty()) {

            when (name) {

                "event.platform.get.discountinfor.success" -> {
                    // Replaces any earlier list; the unchecked cast assumes the SDK sends an array
                    // of this type.
                    discountInfos = event.getArg("arg.discount.infor") as Array<DiscountProductInfo>
                }

                "event.platform.wyzf.start" -> {

                    // get values from plugin config
                    val sdk = SyteVo.getInstance()
                    // Config values and event args are read into locals first; a missing or
                    // differently typed arg makes a cast throw before any field changes.
                    val appId = sdk.getValue("mosdk_morlia_app_id")
                    val locale = sdk.getValue("mosdk_locale")
                    val serverId = event.getArg("arg.server") as String
                    val roleName = event.getArg("arg.role") as String
                    val product = event.getArg("arg.product") as BKProduct
                    val productNumber = event.getArg("arg.product.number") as String
                    val extra1 = event.getArg("arg.extra.1") as String
                    val extra2 = event.getArg("arg.extra.2") as String

                    val title = sdk.getValue("mosdk_gppackage_tpt_form_title")

                    val activity = event.getArg("arg.activity") as Activity
                    val productId = product.identifier
                    // With no matching discount entry the event is still claimed (true), but no
                    // screen opens and no field is stored.
                    val info = findDiscountInfo(productId)?: return true

                    // The style screen gets the title and the matching entry's original and
                    // discount values.
                    val intent = Intent(activity.applicationContext, DLSelectStyleActivity::class.java)
                    intent.putExtra("title", title)
                    intent.putExtra("productID", productId)
                    intent.putExtra("origin", info.productOp)
                    intent.putExtra("discount", info.productDp)
                    activity.startActivity(intent)

                    // Fields are stored only after the screen starts; web pay, browser, order
                    // creation and the purchase event all read them from here.
                    this.appId = appId
                    this.activity = activity
                    this.serverId = serverId
                    this.roleName = roleName
                    this.product = product
                    this.productNumber = productNumber
                    this.extra1 = extra1
                    this.extra2 = extra2
                    this.locale = locale

                    handled = true
                }

                else -> {
                    // NOT INTERESTED, IGNORE EVENT !
                }
            }
        }

        return handled
    }

    // Payment style selection callback
    override fun onChannelHSelected() {
        // Each style callback differs only in the code passed to launchChannel.
        launchChannel("h")
    }

    override fun onChannelMSelected() {
        launchChannel("m")
    }

    override fun onChannelJSelected() {
        launchChannel("j")
    }

    override fun onChannelLSelected() {
        launchChannel("l")
    }

    override fun onChannelDSelected() {
        launchChannel("d")
    }

    override fun onChannelCSelected() {
        launchChannel("c")
    }

    override fun onChannelESelected() {
        launchChannel("e")
    }

    override fun onChannelFSelected() {
        launchChannel("f")
    }

    override fun onChannelGSelected() {
        launchChannel("g")
    }

    /**
     * If the configured package is installed, order creation starts at once. Otherwise a receiver
     * for package add and remove broadcasts is registered once, a tip is shown and the store page
     * for the package opens; order creation then starts from onPackageAdded.
     */
    override fun onGpExtraSelected() {
        val sdk = SyteVo.getInstance()
        val pluginPackage = sdk.getValue("mosdk_gp_extral_pt_plugin_package_name")
        packageName = pluginPackage
        val applicationContext = activity!!.applicationContext
        // Names are compared ignoring case; a null package never matches and takes the install
        // path.
        if (isPackageInstalled(applicationContext, pluginPackage)) {
            startCreateOrder()
        } else {
            // wait for the payment plugin to be installed, then create the order
            if (installListener == null) {
                // The receiver gets this object as its callback and the package name to watch.
                val listener = if (pluginPackage != null) PluginInstallListener(this, pluginPackage) else null
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_PACKAGE_ADDED)
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
                // package broadcasts carry a "package:" data uri
                filter.addDataScheme("package")
                installListener = listener
                // the application context outlives a later activity that replaces this one
                activity!!.applicationContext.registerReceiver(listener, filter)
            }
            // The tip text comes from config and is shown even when a receiver was already
            // registered.
            val tip = sdk.getValue("mosdk_gp_extral_install_plugin_tip")
            Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show()
            // Does nothing for a null or empty package.
            openMarketPage(pluginPackage)
        }
    }

    /**
     * Re-sends the stored purchase context to the SDK as a purchase event; a field not yet set is
     * sent as null, and productNumber is not included.
     */
    override fun triggerPurchaseEvent() {
        // build trigger start purchase event

        val sdk = SyteVo.getInstance()
        val newEvent = NamedArgs(sdk, "event.platform.purcharse")
        newEvent.putArg("arg.activity", activity)
        newEvent.putArg("arg.product", product)
        newEvent.putArg("arg.server", serverId)
        newEvent.putArg("arg.role", roleName)
        newEvent.putArg("arg.extra.1", extra1)
        newEvent.putArg("arg.extra.2", extra2)

        sdk.trigger(newEvent)
    }

    /**
     * Linear scan matching the product id exactly against inforId; returns the first match, or
     * null when the list is unset, empty or has no match.
     */
    private fun findDiscountInfo(productId: String): DiscountProductInfo? {
        val ds = discountInfos
        if (ds == null || ds.isEmpty()) {
            return null
        }

        for (e in ds) {
            if (productId == e.inforId) {
                return e
            }
        }

        return null
    }

    /**
     * True when the code is an exact entry of the comma-separated config value; e.g. "c,h" gives
     * true for "h" and false for "d". Entries are not trimmed, so "c, h" does not match "h".
     */
    private fun isJumpOption(code: String): Boolean {
        val options = SyteVo.getInstance().getValue("mosdk_gppackage_jump_options")
        if (options != null) {
            val array = options.split(",")
            return array.contains(code)
        }
        return false
    }

    /**
     * Single entry point used by both the already-installed and the just-installed paths.
     */
    private fun startCreateOrder() {
        createOrderInBackground()
    }

    /**
     * Runs the blocking request off the calling thread, then posts the code and any fields
     * requestCreateOrder added to the create-order slot, which delivers them to slotHandled.
     */
    private fun createOrderInBackground() {
        Thread(Runnable {
            val args = HashMap<String, Any>()
            val resultCode = requestCreateOrder(args)
            args["arg.return"] = resultCode
            SyteVo.getInstance().slotMessage("slot_id_create_order_for_extral_plugin", args)
        }).start()
    }

    /**
     * Last dot-separated part of the product identifier; e.g. "com.game.gold100" gives "gold100",
     * and an id without dots comes back whole. Throws if product is null.
     */
    private val skuSuffix: String?
        get() {
            val p = product!!
            val strings = p.identifier.split(".").toTypedArray()
            try {
                return strings[strings.size - 1]
            } catch (e: Exception) {
            }

            return null
        }

    /**
     * Verify purchase result synchronously; invoked on a background thread.
     *
     * @param args the arguments of verification
     *
     * @return the return code of verification
     */
    fun verifyPurchase(args: MutableMap<String, Any>?): Int {

        // MUST not be [null].
        args ?: return 100103

        // A missing or non-String channel or order gives 100103, the same code as null args, which
        // handleCreateOrderResult shows as an argument error.
        val channel = args["arg.channel"]

        if (channel !is String) {
            return 100103
        }

        // MUST contains [gpOrder].
        val gpOrder = args["arg.order"]
        if (gpOrder !is String) {
            return 100103
        }

        val apiPath = "/platform/a/e"
        val charsetName = ""
        var paramString: String

        // Fixed fields come first; channel and gpExtra are both sent as the constant gpextra, and
        // the incoming channel value itself is not sent.
        run {

            val paramsBuilder = StringBuilder()
            paramsBuilder.append("appId=").append(appId)
            paramsBuilder.append("&channel=").append("gpextra")
            paramsBuilder.append("&orderId=").append(gpOrder)
            paramsBuilder.append("&pluginpackagename=").append(packageName)
            paramsBuilder.append("&gpExtra=").append("gpextra")

            // String entries other than channel and order are appended as key=value, the value
            // URL-encoded. Non-String values are skipped. HashMap iteration order is unspecified, so
            // the order of these parameters can vary.
            val keys = args.keys.iterator()
            while (keys.hasNext()) {
                val key = keys.next()
                when (key) {

                    "arg.channel" -> {
                    }

                    "arg.order" -> {
                    }

                    else -> {
                        val value = args[key]
                        if (value is String) {
                            paramsBuilder.append('&')
                            paramsBuilder.append(key).append('=').append(DeviceInfoHelper.urlEncode(value))
                        }
                    }
                }
            }

            // A missing suffix config value is sent as an empty parameter.
            val suffix = SyteVo.getInstance().getValue("mosdk_morlia_app_suffix")
            paramsBuilder.append("&gameSuffix=").append(suffix ?: "")
            paramString = paramsBuilder.toString()
        }
        val sdk = SyteVo.getInstance()
        // Blocking POST to the host and port configured in the SDK.
        val response = DeviceInfoHelper.sendHttpRequest("POST", true, sdk.getmRequestHost(), sdk.getmRequestPort(), apiPath, charsetName, paramString)
        // A null or empty response skips parsing and ends with 100100 below.
        if (response != null && !response.isEmpty()) {
            try {
                // MUST be JSON response.
                val jsonRoot = JSONObject(response)
                // getInt and getString throw JSONException when ret, error or orderId is absent,
                // giving 100101, so a reply without orderId counts as a data error even when ret
                // is 0.
                val returnCode = jsonRoot.getInt("ret")
                val errorCode = jsonRoot.getString("error")
                val orderId = jsonRoot.getString("orderId") // server order ID.
                // The order goes into args for handleCreateOrderResult on both outcomes; a non-zero
                // ret also copies code and message and returns 500200.
                args["order"] = orderId
                if (returnCode != 0) {
                    args["code"] = returnCode
                    args["message"] = errorCode
                    return 500200
                }
            } catch (e: JSONException) {
                return 100101
            }

            return 0
        }

        // ZERO or NULL means main-server no response.
        return 100100
    }

    // Maps a selected style code to the channel opened in the browser or the web pay page
    private fun launchChannel(code: String) {
        // Example: "j" with jump options "j" opens channel ck in the browser; with no config value
        // it opens the web pay screen with ck. Codes not listed do nothing.
        when (code) {

            "c", "d", "e", "f", "g" -> {
                if (isJumpOption(code)) {
                    openChromeCustomTab(code)
                } else {
                    openWebPayActivity(code)
                }
            }

            "h", "m" -> {
                if (isJumpOption(code)) {
                    openChromeCustomTab("stripeweb")
                } else {
                    openWebPayActivity("stripeweb")
                }
            }

            "j", "l" -> {
                if (isJumpOption(code)) {
                    openChromeCustomTab("ck")
                } else {
                    openWebPayActivity("ck")
                }
            }

            else -> {
                // NOT INTERESTED !
            }
        }

    }

    /**
     * Builds a GET URL to /platform/a/c on the callback host from the stored purchase context and
     * opens it with ACTION_VIEW. Role, server and extras are URL-encoded; appId, locale, productId
     * and number are appended as they are.
     */
    private fun openChromeCustomTab(channelType: String) {

        val sdk = SyteVo.getInstance()

        // application
        val appId = this.appId
        val locale = this.locale

        // user
        val roleName = this.roleName
        val serverId = this.serverId

        // order
        val product = product!!
        val productId = product.identifier

        // extra
        var productNumber = productNumber
        // Null becomes empty and empty stays empty, so these parameters always carry a value,
        // possibly an empty one.
        productNumber = productNumber?.takeIf { it.isNotEmpty() }?: ""

        var extra1 = extra1
        extra1 = extra1?.takeIf { it.isNotEmpty() }?: ""

        var extra2 = extra2
        extra2 = extra2?.takeIf { it.isNotEmpty() }?: ""

        // Uses a fixed host when the config value is missing or empty.
        var hostName = sdk.getValue("mosdk_activity_call_back_host")
        if (hostName == null || hostName.isEmpty()) {
            hostName = "callback.example"
        }

        // A missing user or id sends an empty userId.
        val user = sdk.user
        val userId = user?.id

        val sb = StringBuffer("https://")
                .append(hostName)
                .append("/platform/a/c")
                .append("?appId=")
                .append(appId)
                .append("&locale=")
                .append(locale)
                .append("&roleName=")
                .append(DeviceInfoHelper.urlEncode(roleName))
                .append("&serverId=")
                .append(DeviceInfoHelper.urlEncode(serverId))
                .append("&channel=")
                .append(channelType)
                .append("&productId=")
                .append(productId)
                .append("&productnumber=")
                .append(productNumber)
                .append("&platform=")
                .append("android")
                .append("&extra1=")
                .append(DeviceInfoHelper.urlEncode(extra1))
                .append("&extra2=")
                .append(DeviceInfoHelper.urlEncode(extra2))
                .append("&userId=")
                .append(userId?:"")

        // append url snippet
        val suffix = sdk.getValue("mosdk_morlia_app_suffix")
        sb.append("&gameSuffix=")
                .append(suffix?:"")

        val url = sb.toString()
        val uri = Uri.parse(url)

        uri ?: return

        // Without a stored activity nothing opens.
        val context = activity ?: return

        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // prefer Chrome, fall back to any browser
            intent.`package` = "com.android.chrome"
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Clearing the package lets the system pick any handler for the URL; if none exists
            // this second start throws.
            intent.`package` = null
            context.startActivity(intent)
        }

    }

    /**
     * Passes the stored purchase context to WlActivity in a bundle rather than a URL, with no
     * encoding, and null values stay null. Needs activity and product to be set.
     */
    private fun openWebPayActivity(channelType: String) {

        val sdk = SyteVo.getInstance()
        val userId = sdk.user?.id

        val intent = Intent(activity, WlActivity::class.java)
        val b = Bundle()

        // application
        b.putString("moappid", appId)
        b.putString("language", locale)

        // user
        b.putString("gameRole", roleName)
        b.putString("gameServer", serverId)
        b.putString("channel", channelType)

        // order
        b.putString("productid", product!!.identifier)
        b.putString("number", productNumber)

        // extra
        b.putString("arg.extra.1", extra1)
        b.putString("arg.extra.2", extra2)

        b.putString("userId", userId)
        intent.putExtras(b)

        activity!!.startActivity(intent)
    }

    /**
     * Starts the PttActivity class inside the configured external package, e.g. package "a.b"
     * gives "a.b.PttActivity", passing the public key config, the server order id and the sku
     * suffix. The result returns to handleActivityResult on request code 38484. Throws if
     * packageName or activity is null.
     */
    private fun startGooglePayActivity(orderId: String?) {
        val sdk = SyteVo.getInstance()
        val suffix = skuSuffix
        sdk.getValue("mosdk_gp_extral_pt_scheme")
        val key = sdk.getValue("mosdk_gp_extral_pt_base64EncodedPublicKey")
        val intent = Intent()
        val b = Bundle()
        b.putString("mosdk_gp_extral_pt_base64EncodedPublicKey", key)
        b.putString("mosdk_gp_extral_pt_customOrderId", orderId)
        b.putBoolean("mosdk_gp_extral_pt_enableDebugLogging", true)
        b.putString("mosdk_gp_extral_pt_SkuSuffix", suffix)
        b.putInt("mosdk_gp_extral_pt_avtivity_returnCode", 38484)
        intent.putExtras(b)
        val className = packageName + ".PttActivity"
        intent.setClassName(packageName!!, className)
        activity!!.startActivityForResult(intent, 38484)
    }

    /**
     * Opens the store details page through a market: URI; a null or empty package does nothing.
     */
    private fun openMarketPage(packageName: String?) {
        if (packageName != null && !packageName.isEmpty()) {
            val marketUrl = "market://details?id=" + packageName
            val intent = Intent()
            intent.data = Uri.parse(marketUrl)
            activity!!.startActivity(intent)
        }
    }

    // complete
    private fun notifyBuySuccess(order: String?) {

        // Reports success with the product to the trade listener, then triggers a billing end
        // event with channel, order, product and activity. Without a trade listener neither
        // happens.
        val sdk = SyteVo.getInstance()
        val listener = sdk.tradeListener ?: return

        val args = HashMap<String, Any?>()

        args["arg.product"] = product
        listener.buyProductSuccess(args as MutableMap<String, Any>)

        val event = NamedArgs(this, "event.platform.billing.end")
        event.putArg("arg.channel", "gpextra")
        event.putArg("arg.order", order)
        event.putArg("arg.product", product)
        event.putArg("arg.context", activity)

        sdk.trigger(event)
    }

    /**
     * Every failure uses code 300105; the hint text tells which stage failed.
     */
    private fun notifyBuyFailure(hintMessage: String?) {
        val listener = SyteVo.getInstance().tradeListener ?: return
        listener.buyProductFailure(ZRError(300105, hintMessage))
    }

    // create
    private fun requestCreateOrder(args: MutableMap<String, Any>?): Int {

        // MUST not be [null].
        args ?: return 100103

        // Needs a stored activity for the device id; a missing device id gives 100103 before any
        // request.
        val activity = activity
        val deviceId = DeviceInfoHelper.getDeviceId(activity!!)

        // can not get deviceId
        deviceId ?: return 100103

        val apiPath = "/platform/a/d"
        val charsetName = ""
        val paramString: String

        run {

            val sdk = SyteVo.getInstance()
            // Throws when no user is set, before any request or slot message.
            val user = sdk.user!!

            // application
            val appId = this.appId

            // user
            val userId = user.id
            val roleName = this.roleName
            val serverId = this.serverId

            // order
            val product = product!!
            val productId = product.identifier

            // extra
            val extra1 = this.extra1
            val extra2 = this.extra2

            val reserved = ""

            // build query
            val sb = StringBuilder().append("device=").append(deviceId)
                    // application
                    .append("&appId=").append(appId)
                    // user
                    .append("&userId=").append(userId)
                    // order
                    .append("&channel=").append("gpextra")
                    .append("&productName=").append(productId)
                    .append("&locale=").append(locale)
                    .append("&serverId=").append(DeviceInfoHelper.urlEncode(serverId))
                    .append("&roleName=").append(DeviceInfoHelper.urlEncode(roleName))
                    // extra
                    .append("&extra1=").append(DeviceInfoHelper.urlEncode(extra1))
                    .append("&extra2=").append(DeviceInfoHelper.urlEncode(extra2))
                    // other
                    .append("&cburl=").append(reserved)

            // append url snippet
            val v = sdk.getValue("mosdk_morlia_app_suffix")
            sb.append("&gameSuffix=").append(v ?: "")

            paramString = sb.toString()
        }

        val sdk = SyteVo.getInstance()

        // send http-request # New Order
        val host = sdk.getmRequestHost()
        val port = sdk.getmRequestPort()
        val resp = DeviceInfoHelper.sendHttpRequest("POST", true, host, port, apiPath, charsetName, paramString)

        try {
            // ret, error, orderId and isTest must all be present, else JSONException gives 100101.
            // A non-zero ret stores code and message and returns 500200, which slotHandled shows
            // directly.
            val jsonRoot = JSONObject(resp)
            val returnCode = jsonRoot.getInt("ret")
            val errorCode = jsonRoot.getString("error")
            val strOrderId = jsonRoot.getString("orderId")
            val isTest = jsonRoot.getInt("isTest")

            if (returnCode != 0) {
                args["code"] = returnCode
                args["message"] = errorCode
                return 500200
            }

            // On success the order id goes under orderid for slotHandled, and isSandbox is set
            // only when isTest is 1.
            args["orderid"] = strOrderId

            if (1 == isTest) {
                args["isSandbox"] = isTest
            }
        } catch (e: JSONException) {
            return 100101
        }

        return 0
    }

    /**
     * Maps a result code to an on-screen message and a trade listener callback: 0 reports success
     * with the order from args, and each failure code shows its own message key, or the server
     * code for 500200, before reporting failure.
     */
    private fun handleCreateOrderResult(args: Map<String, Any>?) {
        // A missing or non-Int arg.return reports failure without any on-screen message.
        val temp = args!!["arg.return"]
        if (temp !is Int) {
            notifyBuyFailure("CHO: failed - return")
            return
        }

        val returnCode = temp
        // On-screen messages are skipped when no activity is stored; the listener is still told.
        val activity = activity
        when (returnCode) {

            0 -> {
                val gpOrder = args["order"] as String?
                // success
                notifyBuySuccess(gpOrder)
            }

            100103 -> {
                // failed : invalid arguments
                if (null != activity) {
                    DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_args_error")
                }
                notifyBuyFailure("CHO: failed - args.")
            }

            500200 -> {
                // failed : jSON error code
                val errorCode = args["code"] as Int
                // The cast binds before the concatenation; e.g. code 42 and message "x" give
                // "42|x", and a missing message gives "42|null".
                val hintMessage = errorCode.toString() + "|" + args["message"] as String?
                val finalReason = "CHO: failed - $hintMessage"
                if (null != activity) {
                    DeviceInfoHelper.showErrorCode(activity, errorCode)
                }
                notifyBuyFailure(finalReason)
            }

            100100 -> {
                // failed : network error
                if (null != activity) {
                    DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_network_error")
                }
                notifyBuyFailure("CHO: failed - network.")
            }

            100101 -> {
                // failed : json error
                if (null != activity) {
                    DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_data_error")
                }
                notifyBuyFailure("CHO: failed - data")
            }

            else -> {
                // failed : unknown error
                if (null != activity) {
                    DeviceInfoHelper.showErrorKey(activity, "mosdk_str_i_unknown_error")
                }
                notifyBuyFailure("CHO: failed - unknown.")
            }
        }

    }

    // complete
    fun handleActivityResult(context: Context?, requestCode: Int, resultCode: Int, intent: Intent?): Boolean {

        // Only request code 38484 is handled. All four extras DPt, gp_order, gp_json and gp_sign
        // must be present; no extras or any missing one stops with no listener callback.
        // Verification runs in the background, and every path returns false.
        if (requestCode == 38484) {  // google play pay result.

            // MUST have result-data !
            intent ?: return false

            val extras = intent.extras
            if (null != extras) {
                val gpOrder = extras.getString("DPt")
                val orderId = extras.getString("gp_order")
                val data = extras.getString("gp_json")
                val sign = extras.getString("gp_sign")
                if (null == gpOrder) {
                    return false
                }
                if (null == orderId) {
                    return false
                }
                if (null == data) {
                    return false
                }
                if (null == sign) {
                    return false
                }
                val args = HashMap<String, Any>()
                // DPt becomes arg.order, which verifyPurchase sends as orderId; the gp_ values are
                // sent as extra String parameters named gpOrder, gpJson and gpSign.
                args["arg.channel"] = "gpextra"
                args["arg.order"] = gpOrder
                args["gpOrder"] = orderId
                args["gpJson"] = data
                args["gpSign"] = sign
                verifyPurchaseInBackground(args)
            }
        }

        return false
    }

    /**
     * Verify purchase result in background.
     *
     * @param args the arguments of verification
     */
    fun verifyPurchaseInBackground(args: MutableMap<String, Any>) {
        // Blocking verification runs off the calling thread; its code and any fields it added
        // reach slotHandled through the complete-order slot.
        Thread(Runnable {
            val resultCode = verifyPurchase(args)
            args["arg.return"] = resultCode
            SyteVo.getInstance().slotMessage("slot_id_complete_order_for_extral_plugin", args)
        }).start()
    }

    // Installed Listener Callback
    override fun onPackageAdded(packageName: String?) {

        // clear package add / remove listener
        if (null != installListener) {
            // The receiver is unregistered before the order is created, so later package
            // broadcasts no longer reach this callback.
            activity!!.applicationContext.unregisterReceiver(installListener)
            installListener = null
        }

        // The name passed in is not checked here; which package additions lead to this call
        // depends on PluginInstallListener.
        startCreateOrder()
    }

    override fun onPackageRemoved(packageName: String?) {
        // NOT INTERESTED !
    }

    /**
     * Scans every installed package and compares names ignoring case; a null name never matches
     * because equals with a null argument returns false.
     */
    private fun isPackageInstalled(context: Context, packageName: String?): Boolean {

        val packageManager = context.packageManager
        val packageInfoList = packageManager.getInstalledPackages(0)

        for (i in 0 until packageInfoList.size) {

            val info = packageInfoList[i]
            if (info.packageName.equals(packageName, ignoreCase = true)) {
                return true
            }
        }

        return false
    }

}
