/*
 * Holds one store product as a plain value: an identifier, a type, display text, a price string,
 * currency fields, the price in micro-units and an internal number. Every field except type is
 * fixed at construction. When Google Play prices arrive, the account plugin builds a new product
 * from Play's fields and carries over the SDK's internal number.
 */
package com.sytevo.lantian.sdk;

public class BKProduct {
    public static final String TYPE_E = "e";
    public static final String TYPE_D = "d";
    /**
     * Its value "gp" is the same text as KHBillingType.gp and as the channel the plugin requests
     * products for.
     */
    public static final String TYPE_N = "gp";
    public static final float EX_MC_PT_USD = 0.032f;

    private final String identifier;
    private String type;
    private final String locale;
    private final String name;
    private final String description;
    /**
     * Stored as given. getFloatP works from pAmountMicros and never parses this string.
     */
    private final String pri;
    private final String currencyCode;
    private final String currencySymbol;
    private final long pAmountMicros;
    private final String internalNumber;

    public BKProduct(String aId, String aType, String aLocale, String aName, String aDesc, String aPri,
                     String aCurCode, String aCurSym, long pAmountMicros, String aInternalNumber) {
        this.identifier = aId;
        this.type = aType;
        // A null or empty locale falls back to "zh-Hant".
        this.locale = aLocale == null || aLocale.length() == 0 ? "zh-Hant" : aLocale;
        this.name = aName;
        this.description = aDesc;
        this.pri = aPri;
        this.currencyCode = aCurCode;
        this.currencySymbol = aCurSym;
        this.pAmountMicros = pAmountMicros;
        this.internalNumber = aInternalNumber;
    }

    public String getIdentifier() { return identifier; }
    public String getType() { return type; }
    /**
     * This is the only setter, so a product's type can change after construction while all its
     * other fields cannot.
     */
    public void setType(String type) { this.type = type; }
    public String getLocale() { return locale; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getPri() { return pri; }
    public String getCurrencyCode() { return currencyCode; }
    public String getCurrencySymbol() { return currencySymbol; }
    public long getPAmountMicros() { return pAmountMicros; }
    public String getInternalNumber() { return internalNumber; }

    /**
     * Always true; no product is ever reported as disabled.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Converts micro-units to whole units, e.g. 1990000 micros gives 1.99.
     */
    public float getFloatP() {
        return this.pAmountMicros / 1000000.0f;
    }
}
