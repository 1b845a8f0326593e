/*
 * Each callback names the provider that produced the result, and the failure callbacks also carry
 * a ZRError, which may be null.
 */
package com.sytevo.lantian.sdk

/**
 * Results of an AuthProvider's sign-in and sign-out.
 */
interface AuthListener {
    fun authLoginSuccess(auth: AuthProvider?)

    fun authLoginFailure(auth: AuthProvider?, error: ZRError?)

    fun authLoginCancelled(auth: AuthProvider?)

    fun authLogoutSuccess(auth: AuthProvider?)

    fun authLogoutFailure(auth: AuthProvider?, error: ZRError?)
}
