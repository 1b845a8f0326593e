/*
 * Holds three strings, productOp, productDp and inforId, which toString labels as mOP, mDP and
 * mInforId.
 */
package com.sytevo.lantian.sdk

class DiscountProductInfo(val productOp: String, val productDp: String, val inforId: String) {

    override fun toString(): String {
        return "HYDiscountProductInfor{" +
                "mOP='" + productOp + '\''.toString() +
                ", mDP='" + productDp + '\''.toString() +
                ", mInforId='" + inforId + '\''.toString() +
                '}'.toString()
    }
}
