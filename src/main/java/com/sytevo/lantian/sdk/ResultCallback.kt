/*
 * Every method has a default, so an implementer overrides only what it needs. onResult forwards to
 * onSuccess and onError forwards to onFailure, both unchanged.
 */
package com.sytevo.lantian.sdk

/**
 * Result of a server request. Requests call onResult with 0 and the data on success, onError when
 * the request failed; forms may implement onSuccess and onFailure instead.
 */
interface ResultCallback : NamedCallback<Int, Any> {
    override fun onResult(code: Int, data: Any?) {
        onSuccess(code, data)
    }

    fun onError(error: ZRError?) {
        onFailure(error)
    }

    fun onSuccess(code: Int, data: Any?) {}

    fun onFailure(error: ZRError?) {}
}
