// Stand-in for the outside Google Play Billing library: a client that talks to no store. It
// connects at once, serves product details from ProductDetails.CATALOGUE, owns nothing and buys
// nothing unless a test sets that up with the static hooks below. Every answer is posted to the
// main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // Test hooks: only tests set these.
    private static Purchase nextPurchase;
    private static List<Purchase> ownedPurchases = Collections.emptyList();

    /** The next billing flow ends with this purchase (OK), once. */
    public static synchronized void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    /** What queryPurchasesAsync returns from now on. */
    public static synchronized void setOwnedPurchases(List<Purchase> purchases) {
        ownedPurchases = purchases == null ? Collections.<Purchase>emptyList() : new ArrayList<>(purchases);
    }

    /** Back to unpaid: no next purchase, nothing owned. */
    public static synchronized void reset() {
        nextPurchase = null;
        ownedPurchases = Collections.emptyList();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored; Play Billing's build() throws IllegalArgumentException when none is
     * given.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(ok()));
    }

    /**
     * Does nothing here; Play Billing closes the service connection, and calls on the client fail
     * until it reconnects.
     */
    public void endConnection() {
    }

    /**
     * Shows no purchase screen; with no purchase set, the listener still gets OK and a null list,
     * where Play Billing reports a non-OK code such as USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = nextPurchase == null ? null : Collections.singletonList(nextPurchase);
            nextPurchase = null;
        }
        if (purchasesUpdatedListener != null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(ok(), purchases));
        }
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    /**
     * Ignores the product type in params, so INAPP and SUBS queries both get every owned purchase;
     * Play Billing returns only those of the queried type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(ownedPurchases);
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(ok(), purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.getProductList()) {
            for (ProductDetails details : ProductDetails.CATALOGUE) {
                if (details.getProductId().equals(wanted.getProductId())
                        && details.getProductType().equals(wanted.getProductType())
                        && !found.contains(details)) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(ok(), found));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
