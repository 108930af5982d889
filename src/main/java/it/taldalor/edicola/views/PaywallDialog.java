/*
 * Dialog fragment offering single-copy purchase options from a PaywallData list, plus an optional
 * subscription row from ScalareData and a login button. newInstance stores the data, and
 * onCreateDialog reads PACKAGE_NAME and PAYWALLJSON from the arguments bundle the caller sets.
 * onCreateDialog then asks InAppPurchases for prices twice, once for in-app products and once for
 * subscriptions, through one shared completion. pricesRecoveredCallback builds the PaywallAdapter
 * only after both answers. Option rows and buttons report to the PaywallCallback given through
 * setPaywallCallback and then dismiss the dialog.
 */
package it.taldalor.edicola.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.edicola.R;
import it.taldalor.inapppurchase.InAppPurchases;
import it.telnomex.cache.AppSettings;
import it.telnomex.rest.model.auth.PaywallData;
import it.telnomex.rest.model.auth.PaywallObject;
import it.telnomex.rest.model.auth.ScalareData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaywallDialog extends DialogFragment implements View.OnClickListener,  PaywallAdapter.ListItemClickListener {

    private RecyclerView recyclerView;
    private PaywallAdapter paywallAdapter;
    /**
     * Subscription entry; when null, no subscription row is set up or wired here.
     */
    private ScalareData scalareData;
    public static String TAG = PaywallDialog.class.getSimpleName();

    private String packageName;

    private String hash, newspaper, edition;

    private PaywallCallback paywallCallback;

    private TextView paywall_item_scalare;

    private String paywallJson;

    private Handler handler;

    /**
     * Supplied through the constructor and released in onDestroy.
     */
    private InAppPurchases inAppPurchases = null;

    /**
     * Marketplace codes of the options in list order; a repeated code appears twice. Both price
     * requests use this list.
     */
    ArrayList<String> sku = new ArrayList<String>();

    /**
     * Prices merged from both answers, keyed by marketplace code; the adapter receives this same
     * map object.
     */
    HashMap<String,String> skuPrice = new HashMap<String,String>();

    public PaywallDialog(InAppPurchases inAppPurchases){
        this.inAppPurchases = inAppPurchases;
    }

    /**
     * Data goes into fields rather than the arguments bundle, and setRetainInstance(true) in
     * onCreateDialog keeps this instance, and so these fields, across configuration changes.
     */
    public static PaywallDialog newInstance(InAppPurchases inAppPurchases, List<PaywallData> paywallData, ScalareData scalareData) {
        PaywallDialog fragment = new PaywallDialog(inAppPurchases);
        fragment.setResponsePaywall(paywallData);
        fragment.setScalareData(scalareData);
        return fragment;
    }

    public interface PaywallCallback{
        void onScalareSelected(String packageid, String id);
        void onSingleCopySelected(Activity activity, String marketplaceCode, String prices, int buytypeId);

        void onLoginSelected();
    }


    private ArrayList<PaywallData> arrayList = new ArrayList<PaywallData>();


    /**
     * This dialog builds only an option-list adapter, which never reports edition rows, so this
     * callback does nothing.
     */
    @Override
    public void onListItemClick(PaywallObject paywallObject) {};
    @Override
    public void onSaveInstanceState(Bundle out) {}

    /**
     * The subscription row passes its package id and its numeric id as a string, and login calls
     * onLoginSelected. Every click, matched or not and with or without a callback, ends in
     * dismiss().
     */
    @Override
    public void onClick(View view) {

        if(paywallCallback != null) {

            if (view.getId() == R.id.paywall_item_scalare){
                paywallCallback.onScalareSelected(scalareData.getPackageid(), String.valueOf(scalareData.getId()));
            }
            else if (view.getId() == R.id.login_button){
                paywallCallback.onLoginSelected();
            }else if(view.getId() == R.id.paywall_close) {

                dismiss();
            }
        }
        dismiss();


    }

    /**
     * Forwards the chosen option with the host activity, then closes; setPaywallCallback must have
     * been called before any row is clicked.
     */
    @Override
    public void onListItemClick(int position, String id, String priceStr, int buytypeId) {


            paywallCallback.onSingleCopySelected(getActivity(), id,priceStr, buytypeId);
            dismiss();

    }

    private void setResponsePaywall(List<PaywallData> paywallData) {
        arrayList.addAll(paywallData);
    }
   

    private void setScalareData(ScalareData scalareData) {
        this.scalareData = scalareData;
    }


    public void setPaywallCallback(PaywallCallback paywallCallback) {
        this.paywallCallback = paywallCallback;
    }


    // Builds the list only once both price requests have answered
    private synchronized void pricesRecoveredCallback(boolean[] pricesRecovered) {

        // A one-element array serves as the flag because a captured local must be effectively
        // final; synchronized keeps the check and flip atomic if answers come on different
        // threads. The first answer only sets the flag, and the second builds the adapter.
        // Example: in-app succeeds and subscription fails, so in-app rows show a price and others
        // show only their title.
        if (!pricesRecovered[0]) {

            pricesRecovered[0] = true;
            return;
        }

        paywallAdapter=new PaywallAdapter(getContext(),arrayList,skuPrice,PaywallDialog.this,paywallJson);
        recyclerView.setAdapter(paywallAdapter);
    }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
       handler = new Handler();

       Dialog dialog = super.onCreateDialog(savedInstanceState);
       setRetainInstance(true);
       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
       dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

       // Inflated without a parent; setContentView makes the dialog window its container.
       View view = getActivity().getLayoutInflater().inflate(R.layout.activity_paywall, null);
       dialog.setContentView(view);

       recyclerView=view.findViewById(R.id.list_view_paywall);
       paywall_item_scalare=view.findViewById(R.id.paywall_item_scalare);

       LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
       recyclerView.setLayoutManager(layoutManager);
       recyclerView.setHasFixedSize(true);


       packageName = getArguments().getString("PACKAGE_NAME");
       paywallJson = getArguments().getString("PAYWALLJSON");


       for (int i = 0; i < arrayList.size(); i++){

           sku.add(arrayList.get(i).getMarketplaceCode());
       }

       // Logged-in users see neither the footer text nor the login button.
       if (AppSettings.isLogged(getActivity())){


           view.findViewById(R.id.footerText).setVisibility(View.GONE);
           view.findViewById(R.id.login_button).setVisibility(View.GONE);
       }


       // Without subscription data, the row keeps the visibility the layout gives it and gets no
       // click listener.
       if (scalareData != null){
           paywall_item_scalare.setVisibility(View.VISIBLE);
           paywall_item_scalare.setText(scalareData.getTitolo());
           paywall_item_scalare.setOnClickListener(this);
       }



       view.findViewById(R.id.paywall_close).setOnClickListener(this);
       view.findViewById(R.id.login_button).setOnClickListener(this);



       boolean[] pricesRecovered = {false};

       // One completion serves both requests. Success merges that answer's prices into skuPrice,
       // failure only logs, and either way it counts as one answer.
       InAppPurchases.PricesCompletion completion = new InAppPurchases.PricesCompletion() {
           @Override
           public void onSuccess(Map<String, String> skuPrices) {
               skuPrice.putAll(skuPrices);
               pricesRecoveredCallback(pricesRecovered);
           }

           @Override
           public void onFailure(String message) {

               Log.w(TAG, "Failed to recover product prices: " + message);

               pricesRecoveredCallback(pricesRecovered);
           }
       };

       // The same code list is sent once per product type; putAll lets the later answer overwrite
       // a price already stored for the same code.
       inAppPurchases.getPrices(packageName, sku, InAppPurchases.TYPE_INAPP, completion);
       inAppPurchases.getPrices(packageName, sku, InAppPurchases.TYPE_SUBSCRIPTION, completion);

       return dialog;
   }

    @Override
    public void onDestroy() {

        super.onDestroy();

        inAppPurchases = null;
    }

}
