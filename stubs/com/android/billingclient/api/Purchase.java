// Stand-in for Google Play Billing (com.android.billingclient.api); see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public static class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String orderId;
    private final String sku;
    private final String purchaseToken;
    private final String obfuscatedAccountId;
    private final int purchaseState;

    public Purchase(String orderId, String sku, String purchaseToken, String obfuscatedAccountId, int purchaseState) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.purchaseState = purchaseState;
    }

    public String getOrderId() { return orderId; }
    public String getSku() { return sku; }
    public String getPurchaseToken() { return purchaseToken; }
    public int getPurchaseState() { return purchaseState; }
    public String getDeveloperPayload() { return ""; }
    /**
     * Always empty here; Play Billing gives the store's signature over the original JSON.
     */
    public String getSignature() { return ""; }

    /**
     * Never null here; Play Billing gives null when a purchase has no account ids.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(obfuscatedAccountId);
    }

    public String getOriginalJson() {
        try {
            return new org.json.JSONObject().put("orderId", orderId).put("productId", sku)
                    .put("purchaseToken", purchaseToken).put("purchaseState", purchaseState)
                    .put("obfuscatedAccountId", obfuscatedAccountId).toString();
        } catch (org.json.JSONException e) {
            return "{}";
        }
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
