/*
 * Connects the SDK's PaymentApi contract to Google Play Billing. initialize builds one
 * BillingClient and starts its connection, and each successful setup re-reports owned in-app
 * purchases. queryProducts fetches SkuDetails and caches them by sku, and startPayment launches
 * the billing flow from that cache. Results return through purchasesUpdatedListener into
 * handlePurchaseResult, which stores the purchase and reports it to the trade delegate. release
 * then consumes that stored purchase, and handleConsumeResult reports the outcome. The methods
 * share the connected flag, the isPurchasing flag, the stored purchase and the two sku caches, so
 * the expected order is initialize, queryProducts, startPayment, release.
 */
package com.sytevo.lantian.billing.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.sytevo.lantian.sdk.BKProduct
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.PayInfo
import com.sytevo.lantian.sdk.PaymentApi
import com.sytevo.lantian.sdk.QZTradeDelegate
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.sdk.ZRError

/**
 * Every asynchronous BillingClient result lands on one of the listener fields below and is routed
 * to a handler method, which reports to the trade delegate and signals the PaymentListener.
 */
class GooglePayChannel(
    private var delegate: QZTradeDelegate?,
    private val useOneTimeConsume: Boolean
) : YQConstants, PaymentApi {
    private var listener: PaymentApi.PaymentListener? = null
    private var tradeDelegate: QZTradeDelegate? = null
    /**
     * Filled together with skuDetailsById in handleSkuDetails, and both maps are cleared on each
     * successful query, so ids from an earlier query are dropped.
     */
    private val productsById = HashMap<String, BKProduct>()
    private val skuDetailsById = HashMap<String, SkuDetails>()
    private var context: Context? = null
    private var publicKey: String? = null
    private var billingClient: BillingClient? = null
    /**
     * Changed only through setConnected from the state listener. queryProducts, startPayment and
     * release gate on this flag, while queryExistingPurchases and consumePurchase check
     * client.isReady instead.
     */
    private var connected = false
    /**
     * Rejects a second startPayment until a purchase result, a failure or a completed setup resets
     * it.
     */
    private var isPurchasing = false
    /**
     * Set in startPayment and cleared in failPurchase and once release has requested a consume.
     */
    private var activePayInfo: PayInfo? = null
    /**
     * Holds the last purchase passed to handlePurchase, so a newer purchase replaces the one that
     * a later release would consume or report.
     */
    private var purchase: Purchase? = null //pay finish
    private val stateListener: BillingClientStateListener = object : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            // Reconnects at once with this same listener and marks the channel disconnected, so
            // gated calls fail fast until setup finishes again.
            billingClient?.startConnection(this)
            this@GooglePayChannel.setConnected(false)
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            // A failed setup leaves connected unchanged and schedules no retry here.
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                return
            }
            setConnected(true)
            // 标记非支付过程
            this@GooglePayChannel.isPurchasing = false
            //查询是否有待消耗订单
            this@GooglePayChannel.queryExistingPurchases()
        }
    }
    /**
     * Each listener is built once and reused for every asynchronous call of its kind.
     */
    private val skuDetailsResponseListener =
        SkuDetailsResponseListener { billingResult, skuDetailsList ->
            handleSkuDetails(
                billingResult,
                skuDetailsList
            )
        }
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            handlePurchaseResult(
                billingResult,
                purchases
            )
        }
    private val acknowledgePurchaseResponseListener =
        AcknowledgePurchaseResponseListener { billingResult ->
            handleAcknowledgeResult(
                billingResult
            )
        }
    /**
     * Used by release, consumePurchase and the already-owned branch, so handleConsumeResult cannot
     * tell which call started the consume and always reports against the stored purchase.
     */
    private val consumeResponseListener =
        ConsumeResponseListener { billingResult, purchaseToken ->
            handleConsumeResult(
                billingResult,
                purchaseToken
            )
        }

    /**
     * While SyteVo reports no successful request, purchases are skipped, not queued. Existing ones
     * come back on the next reconnect or restorePurchases.
     */
    private fun isRequestSuccessful(): Boolean {
        return SyteVo.getInstance().isRequestSuccessfully()
    }

    private fun notifyPurchaseSuccess() {
        isPurchasing = false
        // The delegate is resolved from SyteVo's plugin registry and cached. Only a plugin
        // implementing QZTradeDelegate is accepted.
        var delegate = this.tradeDelegate
        // 通知支付过程完成
        this.listener?.onPayCancelled(this@GooglePayChannel)
        if (delegate == null) {
            val pluginClass = SyteVo.getInstance().getPlugin("com.sytevo.lantian.vhaiw.ptkj.Plugin")
            if (pluginClass is QZTradeDelegate) {
                delegate = pluginClass
                tradeDelegate = delegate
            }
        }
        if (delegate == null) {
            return
        }
        val thePurchase = this.purchase
        if (thePurchase == null) {
            delegate.buyProductFailure(ZRError(100102, "Invalid purchase"))
            return
        }
        val result: MutableMap<String, Any> = HashMap()
        result["arg.channel"] = getSdkVersion()
        val obfuscatedAccountId = thePurchase.accountIdentifiers!!
            .obfuscatedAccountId
        // arg.order is set only when the purchase carries an account id; startPayment supplies it
        // from payInfo.iD.
        if (obfuscatedAccountId != null) {
            result["arg.order"] = obfuscatedAccountId
        }
        result["gp_order"] = thePurchase.orderId
        result["gp_json"] = thePurchase.originalJson
        result["gp_sign"] = thePurchase.signature
        delegate.buyProductSuccess(result)
    }

    /**
     * Consumes the stored purchase. onQueryComplete fires on every call. Each early exit calls
     * onRelease directly, while a started consume gets its onRelease later from
     * handleConsumeResult.
     */
    override fun release() {
        val td = this.tradeDelegate
        // 通知查询流程完成
        this.listener?.onQueryComplete(this)
        if (td == null) {
            // 通知支付流程完成
            this.listener?.onRelease(this)
            return
        }
        val client = this.billingClient
        if (client == null || !this.connected) {
            // 通知支付流程完成
            val listener = this.listener
            listener?.onRelease(this)
            td.consumeFailure(ZRError(300301, "Invalid billingClient"))
            return
        }
        val purchase = this.purchase
        if (purchase == null) {
            // 通知支付流程完成
            val listener = this.listener
            listener?.onRelease(this)
            td.consumeFailure(ZRError(100102, "Invalid purchase"))
            return
        }
        //消耗掉订单
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            client.consumeAsync(consumeParams, consumeResponseListener)
            // Cleared as soon as the consume is requested, before its result arrives.
            this.activePayInfo = null
        }
    }

    /**
     * Runs after each successful setup and from restorePurchases. Each PURCHASED item goes through
     * handlePurchase, so with three owned items the delegate gets three buyProductSuccess calls
     * and the purchase field ends up holding the third.
     */
    fun queryExistingPurchases() {
        val client = this.billingClient
        if (client == null || !client.isReady) {
            return
        }
        val result = client.queryPurchases(BillingClient.SkuType.INAPP)
        // A null list reports nothing.
        val purchases = result.purchasesList ?: return
        for (purchase in purchases) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
            // Checked for each purchase; while it is false, owned items are left for a later
            // query.
            if (this.isRequestSuccessful()) {
                handlePurchase(purchase)
            }
        }
    }

    override fun setTradeDelegate(tradeDelegate: QZTradeDelegate?) {
        this.tradeDelegate = tradeDelegate
    }

    override fun setListener(listener: PaymentApi.PaymentListener?) {
        this.listener = listener
    }

    /**
     * These event hooks do nothing, and onActivityResult returns false for every request.
     */
    fun onEventParams(eventArgs: Map<String, Any?>?) {}
    fun onActivityResult(activity: Context?, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }

    fun onDetach(activity: Context?) {}
    /**
     * The purchase is read from the "aPurchase" entry. Unlike release, this does not store it in
     * the purchase field, so handleConsumeResult builds arg.order from whatever purchase was
     * stored before.
     */
    fun consumePurchase(eventArgs: Map<String, Any?>) {
        val purchase = eventArgs["aPurchase"] as Purchase?
        if (purchase!!.purchaseState != Purchase.PurchaseState.PURCHASED) return
        val client = this.billingClient
        if (client == null || !client.isReady) return
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        client.consumeAsync(consumeParams, consumeResponseListener)
    }

    /**
     * The context is ignored; restoring only re-runs the owned-purchase query.
     */
    fun restorePurchases(context: Context?) {
        this.queryExistingPurchases()
    }

    /**
     * Resolves the trade delegate from the plugin registry the same way notifyPurchaseSuccess
     * does. The listener's onInitialized fires only after the ids are valid and the client is
     * connected.
     */
    override fun queryProducts(activity: Activity?, skus: Array<BKProduct?>?) {
        var td = this.tradeDelegate
        if (td == null) {
            val pluginClass = SyteVo.getInstance().getPlugin("com.sytevo.lantian.vhaiw.ptkj.Plugin")
            if (pluginClass is QZTradeDelegate) {
                td = pluginClass
                tradeDelegate = td
            }
        }
        if (td == null) {
            return
        }
        // One bad entry rejects the whole array: [a, "", b] fails with 300100 and no query is
        // made.
        var isSkuParamsValid = skus != null && skus.isNotEmpty()
        // 检查skus是否有效
        val skuIdArray: MutableList<String> = ArrayList()
        if (isSkuParamsValid) {
            for (sku in skus!!) {
                val prodId = sku?.identifier
                if (sku == null || prodId == null || prodId.isEmpty()) {
                    isSkuParamsValid = false
                    break
                }
                skuIdArray.add(prodId)
            }
        }
        if (!isSkuParamsValid) {
            td.requestProductsFailure(ZRError(300100, "Invalid product id"))
            return
        }
        val client = this.billingClient
        if (client == null || !this.connected) {
            td.requestProductsFailure(ZRError(300303, "Google is not connect"))
            return
        }
        //通知查询流程开始
        this.listener?.onInitialized(this@GooglePayChannel)
        val skuDetailsParams = SkuDetailsParams.newBuilder()
        // Every id is queried as an in-app product.
        skuDetailsParams.setSkusList(skuIdArray).setType(BillingClient.SkuType.INAPP)
        client.querySkuDetailsAsync(skuDetailsParams.build(), skuDetailsResponseListener)
    }

    /**
     * isPurchasing is cleared first for every response code. Each failure branch signals the
     * listener before calling the delegate, and error messages take the form code|debugMessage, so
     * code 5 with message "x" gives "5|x".
     */
    private fun handlePurchaseResult(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        val result = billingResult.responseCode
        val td = this.tradeDelegate
        val listener = this.listener
        isPurchasing = false
        when (result) {
            // PENDING purchases are skipped silently and await a later update or query, and any
            // purchase is skipped while isRequestSuccessful is false.
            BillingClient.BillingResponseCode.OK -> for (purchase in purchases!!) {
                if (!this.isRequestSuccessful()) continue
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    handlePurchase(purchase)
                } else if (purchase.purchaseState != Purchase.PurchaseState.PENDING) {
                    failPurchase("Unprocessed purchase state " + purchase.purchaseState)
                }
            }
            // Consumes any PURCHASED items handed back with this code, then still reports the
            // purchase attempt as failed with 300107.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                val client = this.billingClient
                if (client != null && connected && purchases != null) {
                    for (purchase in purchases) {
                        if (!this.isRequestSuccessful()) continue
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            val consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                            client.consumeAsync(consumeParams, consumeResponseListener)
                        }
                    }
                }
                // 通知支付过程完成
                listener?.onPayCancelled(this@GooglePayChannel)
                td?.buyProductFailure(
                    ZRError(
                        300107, billingResult.responseCode
                            .toString() + "|" + billingResult.debugMessage
                    )
                )
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // 通知支付过程完成
                listener?.onPayCancelled(this@GooglePayChannel)
                td?.buyProductFailure(
                    ZRError(300106, billingResult.debugMessage)
                )
            }
            -1 -> {
                val clientNull = this.billingClient
                clientNull?.startConnection(stateListener)
                // 通知支付过程完成
                listener?.onPayCancelled(this@GooglePayChannel)
                td?.buyProductFailure(
                    ZRError(
                        300107, billingResult.responseCode
                            .toString() + "|" + billingResult.debugMessage
                    )
                )
            }
            else -> {
                // 通知支付过程完成
                listener?.onPayCancelled(this@GooglePayChannel)
                td?.buyProductFailure(
                    ZRError(
                        300107, billingResult.responseCode
                            .toString() + "|" + billingResult.debugMessage
                    )
                )
            }
        }
    }

    override fun getSdkVersion(): String {
        return "gp"
    }

    /**
     * Returns silently when no trade delegate is set, because unlike queryProducts it does not
     * look one up. The checks run in order: activity, payInfo, isPurchasing, then connection.
     */
    override fun startPayment(activity: Activity?, payInfo: PayInfo?) {
        // 检查tradeDelegate
        val td = this.tradeDelegate ?: return
        // 检查activity
        if (activity == null) {
            td.buyProductFailure(ZRError(100103, "Invalid activity"))
            return
        }
        if (payInfo == null) {
            td.buyProductFailure(ZRError(100103, "Invalid order"))
            return
        }
        if (this.isPurchasing) {
            td.buyProductFailure(ZRError(300103, "Purchasing"))
            return
        }
        // 检查BillingClient状态
        val client = this.billingClient
        if (client == null || !this.connected) {
            td.buyProductFailure(ZRError(300301, "Invalid billingClient"))
            return
        }
        val result = client.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR)
        // When this feature is unsupported the method returns with no callback, and isPurchasing
        // stays false.
        if (result.responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            return
        }
        // 通知支付过程开始
        this.listener?.onPayFailed(this@GooglePayChannel)
        this.isPurchasing = true
        this.activePayInfo = payInfo
        // Reads the cache from the last successful queryProducts, so the product must have been
        // part of that query.
        val skuDetails = getSkuDetails(payInfo.product.identifier)
        val billingParams = BillingFlowParams.newBuilder()
            .setObfuscatedAccountId(payInfo.iD)
            .setSkuDetails(skuDetails!!)
            .build()
        //必须在主线程执行
        activity.runOnUiThread(LaunchBillingFlowTask(client, activity, billingParams))
    }

    /**
     * Resets purchase state, signals the listener, and reports 300105 to the delegate with the
     * caller's text, e.g. "Unprocessed purchase state " followed by the numeric state.
     */
    private fun failPurchase(s: String) {
        this.isPurchasing = false
        this.activePayInfo = null
        val delegate = this.tradeDelegate
        // 通知支付过程完成
        this.listener?.onPayCancelled(this@GooglePayChannel)
        if (delegate == null) {
            return
        }
        delegate.buyProductFailure(ZRError(300105, s))
    }

    /**
     * Every path signals the listener through onPaySuccess before the delegate callback, marking
     * the end of the product query. A non-OK response is reported as 300303 with
     * code|debugMessage.
     */
    fun handleSkuDetails(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        val td = this.tradeDelegate
        val listener = this.listener
        if (td == null) {
            // 通知查询完成
            listener?.onPaySuccess(this@GooglePayChannel)
            return
        }
        val client = this.billingClient
        if (client == null || !this.connected) {
            // 通知查询完成
            listener?.onPaySuccess(this@GooglePayChannel)
            td.requestProductsFailure(ZRError(300303, "Google is not connect"))
            return
        }
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            // 通知查询完成
            listener?.onPaySuccess(this@GooglePayChannel)
            td.requestProductsFailure(
                ZRError(
                    300303,
                    billingResult.responseCode.toString() + "|" + billingResult.debugMessage
                )
            )
            return
        }
        // Clearing before refilling means getSkuDetails returns null for products that only an
        // earlier query returned.
        productsById.clear()
        skuDetailsById.clear()
        // An empty result still succeeds, with an empty array and empty caches.
        val products = if (skuDetailsList!!.isEmpty()) {
            arrayOf<BKProduct>()
        } else {
            val locale = SyteVo.getInstance().getLocale()
            skuDetailsList.map {
                // Each SkuDetails is mapped to a BKProduct with the "gp" channel, the SDK locale,
                // the price string, currency code and micros; the two remaining fields are empty
                // strings.
                val product = BKProduct(
                    it.sku, getSdkVersion(), locale,
                    it.title, it.description, it.price, it.priceCurrencyCode,
                    "", it.priceAmountMicros, ""
                )
                productsById[it.sku] = product
                skuDetailsById[it.sku] = it
                return@map product
            }.toTypedArray<BKProduct>()
        }

        // 通知查询完成
        listener?.onPaySuccess(this@GooglePayChannel)
        td.requestProductsSuccess(products)
    }

    /**
     * onRelease fires on every result. On failure the delegate is told only when a listener is
     * set, and on success arg.order is the developerPayload of the stored purchase, or absent when
     * none is stored.
     */
    fun handleConsumeResult(billingResult: BillingResult, purchaseToken: String) {
        val message = billingResult.responseCode.toString() + "|" + billingResult.debugMessage
        val td = this.tradeDelegate
        val listener = this.listener
        // 通知支付流程完成
        listener?.onRelease(this)
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            if (listener != null) {
                td!!.consumeFailure(ZRError(300303, "Result: $message"))
            }
            return
        }
        val thePurchase = this.purchase
        val result: MutableMap<String, Any> = HashMap()
        result["arg.channel"] = getSdkVersion()
        if (thePurchase != null) {
            result["arg.order"] = thePurchase.developerPayload
        }
        td!!.consumeSuccess(result)
    }

    /**
     * Mirrors handleConsumeResult for acknowledgement results, including the same error code and
     * payload.
     */
    fun handleAcknowledgeResult(billingResult: BillingResult) {
        val message = billingResult.responseCode.toString() + "|" + billingResult.debugMessage
        val td = this.tradeDelegate
        val listener = this.listener
        // 通知支付流程完成
        listener?.onRelease(this)
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            if (listener != null) {
                td!!.consumeFailure(ZRError(300303, "Result: $message"))
            }
            return
        }
        val thePurchase = this.purchase
        val result: MutableMap<String, Any> = HashMap()
        result["arg.channel"] = getSdkVersion()
        if (thePurchase != null) {
            result["arg.order"] = thePurchase.developerPayload
        }
        td!!.consumeSuccess(result)
    }

    /**
     * Needs a Context under "arg.context" and a String under "mosdk_google_iab_public_key". A
     * repeated call with a client already built returns true without reconnecting and keeps the
     * first context. Pending purchases are enabled.
     */
    fun initialize(eventArgs: Map<String, Any?>?): Boolean {
        if (eventArgs == null) {
            return false
        }
        val activity: Any? = eventArgs["arg.context"]
        if (activity == null || activity !is Context) {
            return false
        }
        val publicKey: Any? = eventArgs["mosdk_google_iab_public_key"]
        if (publicKey != null && publicKey is String) {
            this.publicKey = publicKey
            if (this.billingClient != null) {
                return true
            }
            this.context = activity
            val client = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build()
            this.billingClient = client
            client.startConnection(stateListener)
            return true
        }
        return false
    }

    // 处理下单成功
    private fun handlePurchase(purchase: Purchase) {
        this.purchase = purchase
        this.notifyPurchaseSuccess()
        this.isPurchasing = false
    }

    /**
     * A null or uncached sku yields null.
     */
    fun getSkuDetails(sku: String?): SkuDetails? {
        return if (sku == null) null else skuDetailsById[sku]
    }

    /**
     * Posted with runOnUiThread. The BillingResult from launchBillingFlow is not used here; the
     * outcome arrives through purchasesUpdatedListener.
     */
    private class LaunchBillingFlowTask(
        private val client: BillingClient,
        private val activity: Activity,
        private val params: BillingFlowParams
    ) : Runnable {
        override fun run() {
            client.launchBillingFlow(activity, params)
        }

    }

    /**
     * Called from the state listener on setup and disconnect.
     */
    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

}
