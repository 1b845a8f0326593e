package com.sytevo.lantian.sdk

// SDK初始化的回调
interface QKInitCallBack {
    // 初始化成功
    fun initSuccess(syteVo: SyteVo)

    // 初始化失败
    fun initFailure(error: ZRError)
}
