/*
 * Billing channels; gp is what the plugin passes to SyteVo.getBilling.
 */
package com.sytevo.lantian.sdk

// 支付渠道
enum class KHBillingType {
    gp
}
