package com.sytevo.lantian.sdk

class BKProduct(
    aId: String,
    aType: String,
    aLocale: String?,
    aName: String,
    aDesc: String,
    aPri: String,
    aCurCode: String,
    aCurSym: String,
    pAmountMicros: Long,
    aInternalNumber: String
) {
    val identifier: String = aId

    var type: String = aType

    val locale: String

    val name: String

    val description: String

    val pri: String

    val currencyCode: String

    val currencySymbol: String

    val pAmountMicros: Long

    val internalNumber: String

    /**
     * Always true; no product is ever reported as disabled.
     */
    val isEnabled: Boolean
        get() = true

    /**
     * Converts micro-units to whole units, e.g. 1990000 micros gives 1.99.
     */
    val floatP: Float
        get() = this.pAmountMicros.toFloat() / 1000000.0f

    init {
        // A null or empty locale falls back to "zh-Hant".
        this.locale = if (aLocale == null || aLocale.length == 0) "zh-Hant" else aLocale
        this.name = aName
        this.description = aDesc
        this.pri = aPri
        this.currencyCode = aCurCode
        this.currencySymbol = aCurSym
        this.pAmountMicros = pAmountMicros
        this.internalNumber = aInternalNumber
    }

    companion object {
        const val TYPE_E = "e"
        const val TYPE_D = "d"
        const val TYPE_N = "gp"
        const val EX_MC_PT_USD = 0.032f
    }
}
