/*
 * Exception type that can be built empty, from a cause, or from a message.
 */
package com.sytevo.lantian.sdk

class HKException : Exception {
    companion object {
        private const val serialVersionUID = 1L
    }

    constructor() : super() {}

    constructor(e: Exception) : super(e) {}

    constructor(msg: String) : super(msg) {}
}
