/*
 * Wraps the Play Billing client for one Activity: the constructor opens the connection, and the
 * isConnected flag decides whether product lookups, billing flows and restores run at once,
 * reconnect first, or fail. A purchase runs openPurchase, then getProductDetails (from a static
 * cache or a fresh query), then launchBillingFLow; the library then calls onPurchasesUpdated,
 * which sends the first purchase to the backend through sendPurchase and acknowledges it only
 * after the backend accepts it. Restore queries owned in-app purchases, sends each one to the
 * backend, and counts the outcomes before calling its listener once. A progress dialog and an
 * orientation lock span each purchase flow, and the dismiss helpers release both. The owner must
 * call onDestroy to close the connection.
 */
package it.taldalor.inapppurchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import it.taldalor.edicola.R;
import it.taldalor.utility.AppExecutors;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;
import it.telnomex.rest.ApiEndPointHandler;
import it.telnomex.rest.ApiEndpointInterfaces;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.paywall.PaywallResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes itself to the BillingClient as its PurchasesUpdatedListener, so the result of every
 * billing flow this instance launches arrives in onPurchasesUpdated.
 */
public class InAppPurchases implements PurchasesUpdatedListener {
    public final static String TAG = "InAppPurchases";
    /**
     * Static, so every instance shares it. Keys are product ids. Entries are only added after a
     * successful details query, and a later query replaces details stored under the same id. When
     * all requested ids are present, getProductDetails answers from here and skips the Play query.
     */
    private static final Map<String, ProductDetails> mProductDetailsMap = new HashMap<>();
    /**
     * Passed as the purchase type to sendPurchase: PURCHASE by completePurchase, RESTORE by
     * restorePurchasesInternal.
     */
    public static final String PURCHASE = "purchase";
    public static final String RESTORE = "transfer";
    public static final String TYPE_INAPP = "inapp";
    public static final String TYPE_SUBSCRIPTION = "subs";
    public final static int API_BILLING_VESION = 3;
    public static final String ACTION_PURCHASE = "ACTION_PURCHASE";
    public static final String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";
    public static final String EXTRA_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String EXTRA_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String EXTRA_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final int RESPONSE_GOOGLE_PAYMENT = 1003;

    /**
     * Integer response codes grouped under names. The methods below compare against
     * BillingClient.BillingResponseCode, not these values.
     */
    public static class BILLING_RESPONSE_RESULT {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /**
     * Receives a map from product id to formatted price. Products with no price are left out, so
     * the map can be smaller than the list of requested ids, or empty.
     */
    public interface PricesCompletion {
        void onSuccess(Map<String, String> productPrices);
        void onFailure(String error);
    }

    public interface RecoverPurchasesCompletion {
        void onSuccess(List<Purchase> purchases);
        void onFailure(String error);
    }

    /**
     * On success the list comes either from the static cache, in the order of the requested ids,
     * or straight from a fresh library query.
     */
    public interface ProductDetailsCompletion {
        void onSuccess(List<ProductDetails> productDetails);
        void onFailure(String error);
    }

    public interface RecoverSubscriptionsCompletion {
        void onSuccess(List<Purchase> purchases);
        void onFailure(String error);
    }

    /**
     * Called only from the constructor's first connection, and only when setup reports OK. It is
     * not called when setup fails or when a later reconnection succeeds.
     */
    public interface ClientConnected {
        void onConnected();
    }

    public interface OnPurchaseListener {
        void onSuccess();

        void onFailure(String error);
    }

    public interface OnRestoreListener {
        void onSuccess();

        void onFailure(String error);
    }

    /**
     * onSuccess gets back the same Purchase that was passed to sendPurchase, so the caller can
     * acknowledge it with its purchase token.
     */
    public interface SendPurchaseCompletion {
        void onSuccess(Purchase purchase);
        void onFailure(String error);
    }

    /**
     * Set to true only when setup reports OK. Set to false on disconnect or on failed setup.
     * launchBillingFLow and restorePurchases reconnect when it is false, while getProductDetails
     * simply fails.
     */
    private boolean isConnected = false;
    /**
     * Replaced on every showProgressDialog call, so dismissProgressDialog only dismisses the most
     * recent dialog.
     */
    private ProgressDialog progressDialog;
    private final BillingClient mBillingClient;
    private final Activity mActivity;
    /**
     * Starts connecting at once, and isConnected stays false until onBillingSetupFinished reports
     * OK. Until then getProductDetails, and so openPurchase and getPrices, report "Billing client
     * not connected". enablePendingPurchases lets the library deliver purchases whose payment is
     * still pending.
     */
    public InAppPurchases(Activity activity, ClientConnected clientConnected) {
        mActivity = activity;
        // Initialize a new instance of BillingClient using this as the PurchasesUpdatedListener.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Start the setup process
        Log.i(TAG, "Billing service connecting...");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected!");
                // Clearing the flag makes the next purchase launch or restore reconnect first.
                // Nothing here retries the connection automatically.
                isConnected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The billing client is ready
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Billing service connected!");
                    isConnected = true;
                    // Runs on success only, so a caller waiting for this callback hears nothing
                    // when setup fails.
                    clientConnected.onConnected();
                } else {
                    Log.e(TAG, "Billing service connection failed: "+billingResult.getDebugMessage());
                    isConnected = false;
                }
            }
        });
    }

    /**
     * Closes the connection opened in the constructor. Tie it to the owning Activity's teardown.
     */
    public void onDestroy() {
        // End the billing connection
        mBillingClient.endConnection();
    }

    /**
     * The dialog cannot be cancelled, so the user cannot dismiss it mid-flow. Every path of a
     * purchase has to reach dismissProgressDialog to close it and release the orientation lock.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(mActivity, R.style.CustomAlertDialog);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(mActivity.getString(R.string.progress));
        progressDialog.show();
    }

    /**
     * The null check lets this run even if no dialog was ever shown. It always releases the
     * orientation lock taken in openPurchase, whether or not a dialog existed.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Utility.releaseOrientation(mActivity);
    }

    private void dismissProgressDialogWithAlert(String msg) {
        dismissProgressDialogWithAlert(msg, null);
    }
    /**
     * Closes the progress dialog, then shows a non-cancelable alert titled with the app name. When
     * onClickListener is null, the OK button only closes the alert.
     */
    private void dismissProgressDialogWithAlert(String msg, DialogInterface.OnClickListener onClickListener) {
        dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.CustomAlertDialog);
        builder.setTitle(R.string.app_name);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, onClickListener);
        builder.setMessage(msg);
        builder.show();
    }

    /**
     * Builds the flow parameters for a single product and launches the flow, reconnecting first if
     * needed. The progress dialog closes before the Play purchase screen opens.
     */
    private void launchBillingFLow(ProductDetails productDetails) {
        Log.i(TAG, "Launching billing flow for " + productDetails.getName() + "...");
        dismissProgressDialog();


        // Get the first available offer token of the product
        String offerToken = productDetails.getSubscriptionOfferDetails() != null ?
                productDetails.getSubscriptionOfferDetails().get(0).getOfferToken() : null;
        // Create our billing params.
        BillingFlowParams.ProductDetailsParams.Builder dBuilder =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);

        // check if the product is a subscription add offer token
        if (offerToken != null) {
            dBuilder.setOfferToken(offerToken);
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(dBuilder.build());

        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

        // When connected, the flow launches directly. Otherwise it launches from inside the
        // reconnect callback. A failed reconnect is only logged, and since the progress dialog is
        // already closed, the user sees nothing.
        if (isConnected) {
            // Launch the billing flow
            mBillingClient.launchBillingFlow(mActivity,billingFlowParams);
        } else {
            Log.w(TAG, "Billing manager disconnesso: provo a riconnettermi...");
            mBillingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingServiceDisconnected() {
                    Log.e(TAG, "Billing manager disconnesso: tentativo di riconnessione fallito! -> Non è stato possibile avviare l'acquisto");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // The billing client is ready
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        isConnected = true;
                        Log.d(TAG, "Billing manager riconnesso... avvio l'acquisto");
                        mBillingClient.launchBillingFlow(mActivity,billingFlowParams);
                    } else {
                        Log.e(TAG, "Non è stato possibile avviare l'acquisto: " + billingResult.getDebugMessage());
                    }
                }
            });
        }
    }

    /**
     * Registers the purchase with the backend first and acknowledges it only after the backend
     * confirms. If the backend fails, the purchase stays unacknowledged and the user sees the
     * error in an alert.
     */
    private void completePurchase(Purchase purchase) {
        // Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
        Log.d(TAG, "Purchase completed for " + purchase.getProducts().get(0) + " sending to backend...");

        sendPurchase(purchase, PURCHASE, new SendPurchaseCompletion() {

            @Override
            public void onSuccess(Purchase data) {
                Log.d(TAG, "Purchase " + data.getProducts().get(0) + " delivered to server. Now Acknowledge...");
                // Purchase retrieved from BillingClient#queryPurchasesAsync or your PurchasesUpdatedListener.
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(data.getPurchaseToken())
                                .build();
                // The acknowledgement result arrives asynchronously. OK just closes the dialog and
                // releases the orientation lock. Any other code shows the library's debug message
                // in an alert.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    // Acknowledge has completed, notify the event!
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "Purchase " + data.getProducts().get(0) + " acknowledged!");
                        dismissProgressDialog();
                    } else {
                        Log.e(TAG, "Purchase " + data.getProducts().get(0) + " acnowledge failed! Error: "+billingResult.getDebugMessage());
                        dismissProgressDialogWithAlert(billingResult.getDebugMessage());
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                Log.e(TAG, "Purchase " + purchase.getProducts().get(0) + " server delivery failed! Error: "+error);
                dismissProgressDialogWithAlert(error);
            }
        });

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (purchases == null || purchases.size() == 0) {
            Log.e(TAG, "Purchase failed: No Purchases");
            dismissProgressDialogWithAlert("Purchase failed: No Purchases");
            return;
        }
        // ITEM_ALREADY_OWNED is handled like OK, so an owned product is sent to the backend and
        // acknowledged again. Only the first purchase in the list is processed.
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) || (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)) {
            // Handle the success of the billing flow
            completePurchase(purchases.get(0));
        } else {
            // Handle error
            Log.e(TAG, "Purchase failed: " + billingResult.getDebugMessage());
            dismissProgressDialogWithAlert(billingResult.getDebugMessage());
        }
    }

    /**
     * Shows the progress dialog and locks the orientation, then resolves the single sku as a
     * subscription or in-app product depending on the flag. If the details lookup fails, only the
     * dialog is closed: no alert is shown and the error is discarded.
     */
    public void openPurchase(String sku, boolean isSubscription) {
        DSLog.d(TAG, "openPurchase: " + sku + " SUBSCRIPTION: "+isSubscription);
        showProgressDialog();
        Utility.lockOrientation(mActivity);
        List<String> skuList = new ArrayList<>(1);
        skuList.add(sku);
        getProductDetails(skuList, isSubscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP, new ProductDetailsCompletion() {
            @Override
            public void onSuccess(List<ProductDetails> productDetails) {
                // Exactly one id was requested, so the first element is taken as that product's
                // details.
                launchBillingFLow(productDetails.get(0));
            }

            @Override
            public void onFailure(String error) {
                dismissProgressDialog();
            }
        });


    }

    /**
     * Verifica gli acquisti effettuati dall'utente
     */
    public void restorePurchases(final OnRestoreListener onRestoreListener) {

        if (isConnected) {
            restorePurchasesInternal(onRestoreListener);
        } else {
            Log.w(TAG, "Billing manager disconnesso: provo a riconnettermi...");
            mBillingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingServiceDisconnected() {
                    Log.e(TAG, "Billing manager disconnesso: tentativo di riconnessione fallito!");
                    onRestoreListener.onFailure("Non è possibile connettersi al servizio.");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // The billing client is ready
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        isConnected = true;
                        Log.d(TAG, "Billing manager riconnesso...");
                        restorePurchasesInternal(onRestoreListener);
                    } else {
                        Log.e(TAG, billingResult.getDebugMessage());
                        onRestoreListener.onFailure(billingResult.getDebugMessage());
                    }
                }
            });
        }
    }



    /**
     * Restores only in-app purchases, not subscriptions. It sends each owned purchase to the
     * backend as RESTORE and does not acknowledge any of them. The counters live in one-element
     * arrays so the anonymous callbacks can change them. Whichever completion arrives last calls
     * the listener once. For example, with 3 purchases, 2 successes and 1 failure, the third
     * completion sees 2+1 ≥ 3 and reports failure "[2/3]".
     */
    public void restorePurchasesInternal(final OnRestoreListener onRestoreListener) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        mBillingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, list) -> {

            // Process the result.
            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                onRestoreListener.onFailure(mActivity.getString(R.string.restore_fallita)+ ": " + billingResult.getDebugMessage());
                return;
            }
            // An account with no in-app purchases counts as a successful restore.
            if(list.size() == 0) {
                // Nessun acquisto nell'account
                onRestoreListener.onSuccess();
                return;
            }
            final int nTotalPurchases = list.size();
            final int[] nRestoredPurchases = {0};
            final int[] nFailedPurchases = {0};
            for(Purchase sub: list) {
                DSLog.d(TAG, "DATA SIGNATURE: " + sub.getSignature());
                DSLog.d(TAG, "PURCHASE DATA: " + sub.getOriginalJson());
                DSLog.d(TAG, "PURCHASE TOKEN " + sub.getPurchaseToken());

                sendPurchase(sub, RESTORE, new SendPurchaseCompletion() {
                    @Override
                    public void onSuccess(Purchase purchase) {
                        nRestoredPurchases[0]++;
                        // The last completion may be a success while an earlier send failed. The
                        // equality test below then sends it to onFailure with the restored/total
                        // count.
                        if(nRestoredPurchases[0] + nFailedPurchases[0] >= nTotalPurchases) {
                            // Ho riprovato tutti gli acquisti
                            if(nRestoredPurchases[0] == nTotalPurchases) {
                                // Ho ripristinato tutti gli acquisti
                                onRestoreListener.onSuccess();
                            } else {
                                // Non ho ripristinato tutti gli acquisti
                                onRestoreListener.onFailure(mActivity.getString(R.string.restore_fallita) + " : [" + nRestoredPurchases[0] + "/" + nTotalPurchases + "]");
                            }

                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.e(TAG, "Restore failed: "+error);
                        nFailedPurchases[0]++;
                        if(nRestoredPurchases[0] + nFailedPurchases[0] >= nTotalPurchases) {
                            // Ho riprovato tutti gli acquisti
                            // Non ho ripristinato tutti gli acquisti
                            onRestoreListener.onFailure(mActivity.getString(R.string.restore_fallita) + " : [" + nRestoredPurchases[0] + "/" + nTotalPurchases + "]");

                        }

                    }
                });

            }
        });
    }

    private void restoreCompleted(String message, boolean showToast) {
        restoreCompleted(message, showToast, null);
    }

    /**
     * A null message shows the "restore completed" alert and wires up the click listener.
     * Otherwise showToast picks between the purchase-completed text and the cannot-complete text.
     * The message text itself is never displayed.
     */
    private void restoreCompleted(String message, boolean showToast, DialogInterface.OnClickListener onClickListener) {
        if(message == null) {
            dismissProgressDialogWithAlert(mActivity.getString(R.string.restore_completata), onClickListener);
        } else if (showToast) {
            dismissProgressDialogWithAlert(mActivity.getString(R.string.acquisto_completato));
        } else {
            dismissProgressDialogWithAlert(mActivity.getString(R.string.impossibile_completare));
        }
    }

    /**
     * Invio l'esito di un acquisto completato o un restore al backend
     * che lo registra
     * @param purchase info dell'acquisto completato
     */
    private void sendPurchase(Purchase purchase, String purchaseType, SendPurchaseCompletion sendPurchaseCompletion) {
        ApiEndpointInterfaces apiService = ApiEndPointHandler.getApiService(mActivity);
        String sku = purchase.getProducts().get(0);
        Log.d(TAG, "DeviceBuy request params:\n" +
                "ProductId: " + sku + "\n" +
                "PurchaseToken: " + purchase.getPurchaseToken() + "\n" +
                "SignedData: " + purchase.getOriginalJson() + "\n" +
                "Signature: " + purchase.getSignature());
        // The same cryptoCode must feed both getHashSku and the cntrlcd parameter, so generate it
        // once per request.
        String cryptoCode = UUIDHandler.generateCntrlCd();
        String hashSku = UUIDHandler.getHashSku(sku, mActivity, cryptoCode);
        HashMap<String, String> params = ApiEndPointHandler.getParamsBuy(mActivity);
        params.put("cntrlcd",cryptoCode);
        Call<PaywallResponse> call = apiService.deviceBuy(sku, hashSku, purchase.getOriginalJson(),purchase.getSignature(), params);
        Log.v("GC", "DEVICEBUY URL: " + call.request());
        call.enqueue(new Callback<PaywallResponse>() {
            @Override
            public void onResponse(Call<PaywallResponse> call,
                                   Response<PaywallResponse> response) {

                // On an HTTP error, the error body is logged only when the status message is
                // empty. onFailure still receives response.message(), which in that case is an
                // empty string.
                if (!response.isSuccessful()) {
                    if (response.message().isEmpty()) {
                        if (response.errorBody() != null) {
                            try {
                                Log.e(TAG, "DeviceBuy response code: " + response.code() + " errorBody: " + response.errorBody().string());
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }

                    } else {
                        Log.e(TAG, "DeviceBuy response code: " + response.code() + " error: " + response.message());
                    }
                    sendPurchaseCompletion.onFailure(response.message());
                } else {

                    // A successful response must carry a body: requireNonNull throws a
                    // NullPointerException if it is null. Any result code other than the expected
                    // one counts as a failure and passes on the server's message.
                    if (!Objects.equals(Objects.requireNonNull(response.body()).getResult().getCode(), "GOOGLE_PAYMENT_OK_GENERIC")) {
                        // Controllo che DeviceBuy sia andato a buon fine
                        Log.e(TAG, "DeviceBuy response code: " + response.body().getResult().getCode() + " error: " + response.body().getResult().getMsg());
                        sendPurchaseCompletion.onFailure(Objects.requireNonNull(response.body()).getResult().getMsg());
                    } else {
                        Log.d(TAG, "DeviceBuy response code: " + response.code() + " PaywallResult: " + response.body().getResult().getCode());
                        sendPurchaseCompletion.onSuccess(purchase);
                    }

                }

            }

            @Override
            public void onFailure(Call<PaywallResponse> call, Throwable t) {
                Log.e(TAG, "DeviceBuy response error message: " + t.getLocalizedMessage());
                sendPurchaseCompletion.onFailure(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Invio l'esito di un acquisto completato
     */
    public void sendAquistaAbbonamento(Context context, String sku, String idSubscription, String signed_data, String signature, OnPurchaseListener purchaseListener) {
        Log.d(TAG, "sendAquistaAbbonamento...");
        // Utilizzo l'executor per eseguire l'operazione in background
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String cntrlcd = UUIDHandler.generateCntrlCd();
                String hashSku = UUIDHandler.getHashSku(sku, context, cntrlcd);
                // Esegui la operazione di rete in questo thread
                final PaywallResponse response = CallAPI.getDeviceBuy(context, sku, hashSku, signed_data, signature, cntrlcd);
                //Utilizzando MainThread per eseguire la onSuccess
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            // A null status counts as failure, and the message is then read from
                            // the response's result.
                            if(response.getStatus() != null && !response.getStatus().equals("KO")) {
                                if (purchaseListener != null) {
                                    purchaseListener.onSuccess();
                                }
                            } else {
                                if (purchaseListener != null) {
                                    purchaseListener.onFailure(response.getResult().getMsg());
                                }
                            }
                        } else {
                            if (purchaseListener != null) {
                                purchaseListener.onFailure("NULL response");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports the last connection state seen in the billing callbacks, not a live check of the
     * client.
     */
    public boolean isServiceConnected() {
        return isConnected;
    }

    /**
     * Legge i prezzi formattati dei prodotti indicati e li restituisce
     * in una mappa productId -> prezzo
     */
    public void getPrices(String query, final ArrayList<String> skuList, @BillingClient.ProductType String productType, final PricesCompletion pricesCompletion) {
        getProductDetails(skuList, productType, new ProductDetailsCompletion() {
            @Override
            public void onSuccess(List<ProductDetails> productDetails) {
                Map<String, String> mActiveSkus = new HashMap<>(productDetails.size());
                for(ProductDetails pDetails: productDetails) {
                    String price = null;
                    if(productType.equals(BillingClient.ProductType.INAPP)) {
                        ProductDetails.OneTimePurchaseOfferDetails pOfferDetails = pDetails.getOneTimePurchaseOfferDetails();
                        if(pOfferDetails != null) {
                            price = pOfferDetails.getFormattedPrice();
                        }
                    } else if (productType.equals(BillingClient.ProductType.SUBS)) {
                        List<ProductDetails.SubscriptionOfferDetails> subOffersDetails = pDetails.getSubscriptionOfferDetails();
                        if(subOffersDetails != null) {
                            for (ProductDetails.SubscriptionOfferDetails offersDetails: subOffersDetails) {
                                // The break inside this loop keeps only the first phase. The check
                                // after it stops the outer loop as soon as an offer has given a
                                // price.
                                for (ProductDetails.PricingPhase phase: offersDetails.getPricingPhases().getPricingPhaseList()) {
                                    price = phase.getFormattedPrice();
                                    break;
                                }
                                if(price != null) {
                                    break;
                                }
                            }
                        }
                    }
                    if(price != null) {
                        Log.d(TAG, "Product " + pDetails.getName() + " Price: " + price);
                        mActiveSkus.put(pDetails.getProductId(), price);
                    } else {
                        Log.e(TAG, "Product " + pDetails.getName() + " Price is missing!");
                    }
                }
                // Called even when the map is empty, so callers must handle success with no
                // prices.
                pricesCompletion.onSuccess(mActiveSkus);
            }

            @Override
            public void onFailure(String error) {
                pricesCompletion.onFailure(error);
            }
        });
    }

    /**
     * Does not check isConnected or reconnect. The library's result and purchase list are passed
     * through unchanged.
     */
    public void recoverPurchases(@BillingClient.ProductType String productType, RecoverPurchasesCompletion completion) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();

        mBillingClient.queryPurchasesAsync(queryPurchasesParams, (result, purchases) -> {
            if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                completion.onSuccess(purchases);
            } else {
                completion.onFailure(result.getDebugMessage());
            }
        });
    }

    /**
     * Fails at once when disconnected and never reconnects, unlike the purchase launch and restore
     * paths. The cache check is all-or-nothing: it stops at the first missing id, and then every
     * id is queried again. For example, ids [a, b] with only a cached give 1 ≠ 2, so both are
     * queried. An empty id list matches 0 = 0 and succeeds with an empty list without any query.
     */
    public void getProductDetails(List<String> productIds, @BillingClient.ProductType String productType, ProductDetailsCompletion completion) {
        if(!isConnected){
            completion.onFailure("Billing client not connected");
        } else {
            List<ProductDetails> dProductDetails = new ArrayList<>(productIds.size());
            for(String productId: productIds) {
                ProductDetails pDetails = mProductDetailsMap.get(productId);
                if(pDetails != null) {
                    dProductDetails.add(pDetails);
                } else {
                    break;
                }
            }
            if(dProductDetails.size() == productIds.size()) {
                // I Product Details sono stati letti precedentemente
                completion.onSuccess(dProductDetails);
            } else {
                List<QueryProductDetailsParams.Product> productDetailsList = new ArrayList<>(productIds.size());
                for(String productId: productIds) {
                    productDetailsList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(productType)
                            .build());
                }
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(productDetailsList)
                        .build();

                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (result, productDetails) -> {
                    // check billingResult
                    // process returned productDetailsList
                    if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Only a successful query fills the static cache. The products it returns
                        // are passed on in the library's order.
                        for(ProductDetails pDetails: productDetails) {
                            mProductDetailsMap.put(pDetails.getProductId(), pDetails);
                        }
                        completion.onSuccess(productDetails);
                    } else {
                        completion.onFailure(result.getDebugMessage());
                    }
                });
            }
        }
    }
}
