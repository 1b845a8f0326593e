/*
 * Plain four-value enum with no fields or behavior of its own.
 */
package com.sytevo.lantian.vhaiw.gamecore

/**
 * State of an automatic login that gamecore watches.
 */
enum class DlLoginState {
    Ready, Logining, Success, Failed
}
