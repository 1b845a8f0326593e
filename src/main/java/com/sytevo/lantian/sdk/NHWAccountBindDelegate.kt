package com.sytevo.lantian.sdk

// 绑定的回调
interface NHWAccountBindDelegate {
    // 绑定成功
    fun bindSuccess(user: LTUser)

    // 绑定失败
    fun bindFailure(error: ZRError)
}
