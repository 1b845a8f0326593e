// Stand-in for Google Play Billing (com.android.billingclient.api); see BillingClient.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String title;
    private final String description;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public SkuDetails(String sku, String title, String description, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() { return sku; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public long getPriceAmountMicros() { return priceAmountMicros; }
    public String getPriceCurrencyCode() { return priceCurrencyCode; }

    /** The price as shown, e.g. "$0.99". */
    public String getPrice() {
        // This stub builds the price from micros with the US symbol and two decimals, whereas Play
        // Billing returns the store's formatted price string.
        return java.util.Currency.getInstance(priceCurrencyCode).getSymbol(java.util.Locale.US)
                + java.math.BigDecimal.valueOf(priceAmountMicros, 6).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }
}
