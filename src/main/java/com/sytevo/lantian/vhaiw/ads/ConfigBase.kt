/*
 * Holds the modified stamp that AasConfig saves, reloads and sends as the time.
 */
package com.sytevo.lantian.vhaiw.ads

open class ConfigBase {
    var modified: String? = null
}
