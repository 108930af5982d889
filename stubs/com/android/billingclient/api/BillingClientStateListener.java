// Stand-in for the outside Google Play Billing library: the callback that BillingClient.startConnection reports to.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
