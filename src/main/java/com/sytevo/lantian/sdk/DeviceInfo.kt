/*
 * Keeps one shared, mutable set of device and build fields and turns them into an ampersand-joined
 * query string.
 */
package com.sytevo.lantian.sdk

class DeviceInfo {
    @JvmField
    var device: String? = null
    @JvmField
    var packageName: String? = null
    @JvmField
    var buildNo: String? = null
    @JvmField
    var versionNo: String? = null
    val platform = "android"

    override fun toString(): String {
        // Null fields print as "null"; the constant "android" fills both devicetype and platform.
        val buffer = StringBuffer()
            .append("device=").append(device)
            .append("&packagename=").append(packageName)
            .append("&verno=").append(versionNo)
            .append("&buildno=").append(buildNo)
            .append("&devicetype=").append(platform)
            .append("&platform=").append(platform)

        return buffer.toString()
    }

    companion object {
        private val instance = DeviceInfo()

        fun getInstance(): DeviceInfo {
            return instance
        }
    }
}
