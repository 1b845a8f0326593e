package com.sytevo.lantian.sdk

/**
 * 支付信息
 */
class PayInfo(
        var iD: String,
        private val user: String,
        private val device: String,
        private val app: String,
        private val server: String,
        private val role: String,
        val product: BKProduct,
        private val extra1: String,
        private val extra2: String,
        private val callbackURL: String
) {
    var flag = false

    /**
     * Builds a query string in a fixed key order; the server id, role name and extras are
     * URL-encoded, the other values inserted as given. iD and callbackURL
     * are not part of it, and gameSuffix is empty when the config value is missing.
     */
    fun buildParams(): String {
        val channel = product.type
        val productName = product.identifier
        val locale = product.locale
        val params = "device=$device" +
                "&appId=$app" +
                "&userId=$user" +
                "&channel=$channel" +
                "&productName=$productName" +
                "&locale=$locale" +
                "&serverId=" + DeviceInfoHelper.urlEncode(server) +
                "&roleName=" + DeviceInfoHelper.urlEncode(role) +
                "&extra1=" + DeviceInfoHelper.urlEncode(extra1) +
                "&extra2=" + DeviceInfoHelper.urlEncode(extra2) +
                "&gameSuffix=" + (SyteVo.getInstance().getValue("mosdk_morlia_app_suffix") ?: "")
        return params
    }
}
