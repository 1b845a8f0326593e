package com.sytevo.lantian.sdk

// 登陆的回调
interface QYLoginCallBack {
    // 登陆成功
    fun loginSuccess(user: LTUser)

    // 登陆失败
    fun loginFailure(error: ZRError)

    // 登陆取消
    fun loginCancelled()
}
