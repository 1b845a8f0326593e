/*
 * Declares one callback reporting a Boolean status with an optional ZRError.
 */
package com.sytevo.lantian.sdk

interface RJGoogleStatusListener {
    fun onGoogleServerSetup(isInit: Boolean, error: ZRError?)
}
