/*
 * C is the code type and D the data type; the data may be null.
 */
package com.sytevo.lantian.sdk

/**
 * A request's result: a code (0 for success) and its data.
 */
interface NamedCallback<C, D> {
    fun onResult(code: C, data: D?)
}
