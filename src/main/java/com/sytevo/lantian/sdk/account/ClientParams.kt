/*
 * Holds the two values in memory only. Both stay empty until init runs, so anything read before
 * init sees empty strings. A later init call replaces both values.
 */
package com.sytevo.lantian.sdk.account

import android.content.Context
import com.sytevo.lantian.sdk.DeviceInfoHelper

/**
 * The client's request settings, read from the string resources mosdk_client_key (the key that
 * CryptoUtil uses on every request and answer) and mosdk_client_message (the client id sent as
 * "message" with every request).
 */
object ClientParams {
    private var key = ""
    private var message = ""

    @JvmStatic
    fun init(context: Context) {
        key = DeviceInfoHelper.getStringResource(context, "mosdk_client_key")
        message = DeviceInfoHelper.getStringResource(context, "mosdk_client_message")
    }

    @JvmStatic
    fun getKey(): String = key

    @JvmStatic
    fun getMessage(): String = message
}
