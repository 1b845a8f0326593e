/*
 * Abstract list adapter that is also the click listener for its items; subclasses supply the
 * views, getStyleName and onClick. The choose methods are default interface methods mapping a
 * one-letter tag to its callback, so an implementation writes only the on methods and
 * triggerPurchaseEvent.
 */
package com.sytevo.lantian.vhaiw.wyzf

import android.app.Activity
import android.view.View
import android.widget.BaseAdapter

/**
 * Base of the pay-style grid: the style tags, and the callback that a tapped style goes to.
 */
abstract class ProductRequests(
    private val activity: Activity?,
    val data: Array<String>,
    val callback: ProductCallback?
) : BaseAdapter(), View.OnClickListener {

    /**
     * Returns the constructor's activity, which may be null.
     */
    fun getActivity(): Activity? = activity

    abstract fun getStyleName(position: Int): String

    /**
     * The pay route a style opens: each letter's web channel, "b" the external pay app and "n"
     * (or any other tag) the normal purchase.
     */
    interface ProductCallback {
        fun onChannelHSelected()
        fun onChannelMSelected()
        fun onChannelJSelected()
        fun onChannelLSelected()
        fun onChannelDSelected()
        fun onChannelCSelected()
        fun onChannelESelected()
        fun onChannelFSelected()
        fun onChannelGSelected()
        fun onGpExtraSelected()
        fun triggerPurchaseEvent()

        /**
         * B goes to onGpExtraSelected, not to a lettered channel method.
         */
        fun chooseB() = onGpExtraSelected()
        fun chooseC() = onChannelCSelected()
        fun chooseD() = onChannelDSelected()
        fun chooseE() = onChannelESelected()
        fun chooseG() = onChannelGSelected()
        fun chooseH() = onChannelHSelected()
        fun chooseJ() = onChannelJSelected()
        fun chooseL() = onChannelLSelected()
        fun chooseM() = onChannelMSelected()
        /**
         * N and any unmatched tag both end in triggerPurchaseEvent.
         */
        fun chooseN() = triggerPurchaseEvent()
        fun chooseDefault() = triggerPurchaseEvent()
    }
}
