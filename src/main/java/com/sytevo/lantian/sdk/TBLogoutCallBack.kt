/*
 * Declares logout callbacks: success carries a nullable message, failure a non-null ZRError.
 */
package com.sytevo.lantian.sdk

interface TBLogoutCallBack {
    // 登出成功
    fun logoutSuccess(message: String?)

    // 登出失败
    fun logoutFailure(error: ZRError)
}
