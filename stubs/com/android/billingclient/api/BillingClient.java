// Stand-in for Google Play Billing (com.android.billingclient.api), with the store kept in memory.
// It knows only the products a test registers with addProduct, and it answers unpaid: a purchase
// flow ends as USER_CANCELED unless a test's own call to payNextPurchase says the player paid.
// Paid purchases stay unconsumed until consumeAsync. Nothing goes to a network.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class FeatureType {
        public static final String IN_APP_ITEMS_ON_VR = "inAppItemsOnVr";
    }

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> unconsumed = new ArrayList<>();
    private static boolean payNext;
    private static int orders;

    /** Puts a product on sale in the store. */
    public static synchronized void addProduct(String sku, String title, long priceAmountMicros, String currency) {
        products.put(sku, new SkuDetails(sku, title, title, priceAmountMicros, currency));
    }

    /** The player pays the next purchase flow. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** A purchase that the player made earlier and the app has not consumed yet. */
    public static synchronized Purchase addUnconsumedPurchase(String sku, String obfuscatedAccountId) {
        Purchase p = new Purchase("GPA." + (++orders), sku, "token-" + orders, obfuscatedAccountId, Purchase.PurchaseState.PURCHASED);
        unconsumed.add(p);
        return p;
    }

    public static synchronized List<Purchase> getUnconsumedPurchases() {
        return new ArrayList<>(unconsumed);
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Reports OK before returning and never fails, whereas Play Billing connects to its service
     * asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Says every feature is supported and ignores its argument, unlike Play Billing, which answers
     * per device.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Ignores skuType and returns every unconsumed purchase.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(getUnconsumedPurchases());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                SkuDetails d = products.get(sku);
                if (d != null) {
                    found.add(d);
                }
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /**
     * The listener hears the result before this returns. An owned, unconsumed product is sold
     * again, instead of ending as ITEM_ALREADY_OWNED as in Play Billing.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase paid = null;
        synchronized (BillingClient.class) {
            if (payNext && params.skuDetails != null) {
                payNext = false;
                paid = new Purchase("GPA." + (++orders), params.skuDetails.getSku(), "token-" + orders,
                        params.obfuscatedAccountId, Purchase.PurchaseState.PURCHASED);
                unconsumed.add(paid);
            }
        }
        if (paid != null) {
            List<Purchase> list = new ArrayList<>();
            list.add(paid);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), list);
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Answers on the calling thread before returning, whereas Play Billing calls back later.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean found;
        synchronized (BillingClient.class) {
            found = unconsumed.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        }
        responseListener.onConsumeResponse(new BillingResult(found ? BillingResponseCode.OK : BillingResponseCode.ITEM_UNAVAILABLE, ""), params.purchaseToken);
    }
}
