/*
 * Callback that receives one result as a string-keyed map.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

fun interface MapCallback {
    fun onResult(aResult: Map<String, Any?>)
}
