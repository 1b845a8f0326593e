package com.sytevo.lantian.sdk

// 交易的回调
interface QZTradeDelegate {
    // 购买成功
    fun buyProductSuccess(purchase: MutableMap<String, Any>)

    // 购买失败
    fun buyProductFailure(error: ZRError)

    // 商品请求成功后进行回调
    fun requestProductsSuccess(products: Array<BKProduct>)

    // 商品请求发生错误
    fun requestProductsFailure(error: ZRError)

    // 消耗成功
    fun consumeSuccess(result: Map<String, Any>)

    // 消耗失败
    fun consumeFailure(error: ZRError)
}
