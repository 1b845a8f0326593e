/*
 * Holds one ad parsed from the record object in AasConfig.fetchAd, and reads one flag of its
 * modifiers.
 */
package com.sytevo.lantian.vhaiw.ads

class AdRecord(
    private val modifiers: Int,
    /** 展示时间 */
    val duration: Int,
    val image: String,
    /** 点击跳转 */
    val link: String,
    private val title: String,
    val desc: String,
    val width: Int,
    val height: Int,
    val bgColor: Int,
    val digest: String
) {

    companion object {

    }

    /**
     * True when bit 0x2 of modifiers is set; for example, 3 or 6 gives true and 5 gives false.
     */
    fun hasModifierBit(): Boolean {
        return (modifiers and 0x2) != 0
    }
}
