package com.sytevo.lantian.sdk

/**
 * roleId is fixed once built; serverId, locale and extra stay writable.
 */
class TQGameUser {
    val roleId: String
    var serverId: String
    var locale: String
    var extra: String

    /**
     * This constructor sets extra to an empty string.
     */
    constructor(aRoleId: String, aServerId: String, aLocale: String) {
        roleId = aRoleId
        serverId = aServerId
        locale = aLocale
        extra = ""
    }

    constructor(aRoleId: String, aServerId: String, aLocale: String, aExtra: String) {
        roleId = aRoleId
        serverId = aServerId
        locale = aLocale
        extra = aExtra
    }
}
