package com.sytevo.lantian.sdk

// 分享的回调
interface MKShareDelegate {
    // 分享成功
    fun onShareSuccess()

    // 分享取消
    fun onShareCancel()

    // 分享失败
    fun onShareError()
}
