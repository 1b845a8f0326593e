/*
 * Contract for a payment provider: start a payment, query products, set a trade delegate and
 * listener, and release. PaymentListener receives each lifecycle event together with the api that
 * raised it.
 */
package com.sytevo.lantian.sdk

import android.app.Activity

interface PaymentApi {
    public interface PaymentListener {
        fun onInitialized(api: PaymentApi)
        fun onPaySuccess(api: PaymentApi)
        fun onPayFailed(api: PaymentApi)
        fun onPayCancelled(api: PaymentApi)
        fun onQueryComplete(api: PaymentApi)
        fun onRelease(api: PaymentApi)
    }

    fun getSdkVersion(): String
    fun startPayment(activity: Activity?, payInfo: PayInfo?)
    fun setTradeDelegate(delegate: QZTradeDelegate?)
    fun setListener(listener: PaymentListener?)
    fun queryProducts(activity: Activity?, productList: Array<BKProduct?>?)
    fun release()
}
