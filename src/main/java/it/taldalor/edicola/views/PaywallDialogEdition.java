/*
 * Two-level purchase dialog: it lists local editions, then the chosen edition's purchase options
 * with prices, with a back arrow between the two levels. newInstance keeps only editions that
 * carry at least one option. onCreateDialog then opens the options directly for a single edition,
 * shows the edition list for several, and otherwise shows paywallString as a message. initPaywall
 * loads one edition's options and subscription row and requests prices twice.
 * pricesRecoveredCallback swaps in the option adapter on the UI thread after both answers. The
 * buttons handled in onClick do nothing unless a PaywallCallback is set.
 */
package it.taldalor.edicola.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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

public class PaywallDialogEdition extends DialogFragment implements View.OnClickListener, PaywallAdapter.ListItemClickListener {

    private RecyclerView recyclerView;
    private PaywallAdapter paywallAdapter;
    private ScalareData scalareData;
    public static String TAG = PaywallDialog.class.getSimpleName();

    private String packageName;

    private String hash, newspaper, edition;

    private PaywallCallback paywallCallback;

    private TextView paywall_item_scalare;

    /**
     * Message shown in place of the list when no edition has options.
     */
    private String paywallString;

    private TextView paywallTitle, paywallSubtitle;

    private String paywallJson;

    private Handler handler;

    /**
     * Supplied through the constructor and released in onDestroy.
     */
    public InAppPurchases inAppPurchases = null;

    private ImageView paywallBack;

    /**
     * Marketplace codes sent to the price requests; initPaywall appends to it.
     */
    ArrayList<String> sku = new ArrayList<String>();

    /**
     * Prices merged from every answer, keyed by marketplace code, and read by the option adapter.
     */
    HashMap<String,String> skuPrice = new HashMap<String,String>();

    public PaywallDialogEdition(InAppPurchases inAppPurchases){
        this.inAppPurchases = inAppPurchases;
    }

    public static PaywallDialogEdition newInstance(InAppPurchases inAppPurchases, List<PaywallObject> paywallObject, String paywallString) {
        PaywallDialogEdition fragment = new PaywallDialogEdition(inAppPurchases);
        fragment.setResponsePaywall(paywallObject);
        fragment.setPaywallString(paywallString);
        return fragment;
    }

    public interface PaywallCallback{
        void onScalareSelected(String packageid, String id);
        void onSingleCopySelected(Activity activity, String marketplaceCode, String prices, int buytypeId);

        void onLoginSelected();
    }

    /**
     * Options of the edition currently shown; initPaywall refills it in place, and each option
     * adapter receives this same list object.
     */
    private ArrayList<PaywallData> arrayDataList = new ArrayList<PaywallData>();

    /**
     * Editions kept by setResponsePaywall; the edition-list adapter is built on it both at start
     * and after back.
     */
    private  ArrayList<PaywallObject> arrayObjectList = new ArrayList<PaywallObject>();

    @Override
    public void onSaveInstanceState(Bundle out) {}

    /**
     * Subscription and login forward to the callback and then close, and close only dismisses.
     * Back keeps the dialog open, hides the arrow, restores the editions title and rebuilds the
     * edition-list adapter.
     */
    @Override
    public void onClick(View view) {

        if(paywallCallback != null) {

            if (view.getId() == R.id.paywall_item_scalare){
                paywallCallback.onScalareSelected(scalareData.getPackageid(), String.valueOf(scalareData.getId()));
                dismiss();
            }
            else if (view.getId() == R.id.login_button){
                paywallCallback.onLoginSelected();
                dismiss();
            }else if(view.getId() == R.id.paywall_close) {

                dismiss();
            }else if(view.getId() == R.id.paywall_back){
                paywallBack.setVisibility(View.GONE);
                paywallTitle.setText(Html.fromHtml(getResources().getString(R.string.paywall_title_edizioni)));
                // A fresh adapter starts with lastPosition at -1, so the edition rows slide in
                // again.
                paywallAdapter=new PaywallAdapter(getContext(),arrayObjectList,PaywallDialogEdition.this);
                recyclerView.setAdapter(paywallAdapter);
            }
        }
    }

    /**
     * An option was chosen: it is forwarded with the host activity, and the dialog closes.
     */
    @Override
    public void onListItemClick(int position, String marketplaceCode, String price, int buytypeId) {

        paywallCallback.onSingleCopySelected(getActivity(), marketplaceCode, price, buytypeId);
        dismiss();

    }

    /**
     * An edition was chosen: its options load first, then the back arrow is shown. The Handler was
     * created in onCreateDialog, so the post runs later on that thread's message queue.
     */
    @Override
    public void onListItemClick(PaywallObject paywallObject) {

        initPaywall(paywallObject);
        handler.post(new Runnable() {
            public void run() {
                paywallBack.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Drops editions whose option list is null or empty. Example: three editions, one with an
     * empty list, leave two, so onCreateDialog opens on the edition list.
     */
    private void setResponsePaywall(List<PaywallObject> paywallObject) {

       // keep only the editions that have a paywall
       for(int i = 0; i < paywallObject.size(); i++){

            if(paywallObject.get(i).getPaywall() != null && paywallObject.get(i).getPaywall().size() > 0){
                arrayObjectList.add(paywallObject.get(i));
            }

       }
    }


    private void setPaywallString(String paywallString){
        this.paywallString = paywallString;
    }

    public void setPaywallCallback(PaywallCallback paywallCallback) {
        this.paywallCallback = paywallCallback;
    }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {

       handler = new Handler();

       Dialog dialog = super.onCreateDialog(savedInstanceState);
       setRetainInstance(true);
       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
       dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

       View view = getActivity().getLayoutInflater().inflate(R.layout.activity_paywall, null);
       dialog.setContentView(view);

       // These views are read by initPaywall and the back branch of onClick, so onCreateDialog
       // must have run before either.
       paywallTitle=view.findViewById(R.id.paywallTitle);
       paywallSubtitle=view.findViewById(R.id.paywall_subtitle);
       recyclerView = view.findViewById(R.id.list_view_paywall);
       paywall_item_scalare = view.findViewById(R.id.paywall_item_scalare);


       paywallBack = view.findViewById(R.id.paywall_back);

       LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
       recyclerView.setLayoutManager(layoutManager);
       recyclerView.setHasFixedSize(true);


       packageName = getArguments().getString("PACKAGE_NAME");
       paywallJson = getArguments().getString("PAYWALLJSON");


       view.findViewById(R.id.paywall_close).setOnClickListener(this);
       view.findViewById(R.id.login_button).setOnClickListener(this);

       paywallBack.setOnClickListener(this);

       if (AppSettings.isLogged(getActivity())){

           view.findViewById(R.id.footerText).setVisibility(View.GONE);
           view.findViewById(R.id.login_button).setVisibility(View.GONE);
       }

       // The count picks the first screen. Exactly one edition loads its options at once, with no
       // code here making the back arrow visible. Several show the edition list. None shows the
       // message only when paywallString is non-empty, otherwise the list stays empty.
       if(arrayObjectList.size() == 1){
           initPaywall(arrayObjectList.get(0));
       }else if(arrayObjectList.size() > 1){
           paywallTitle.setText(Html.fromHtml(getResources().getString(R.string.paywall_title_edizioni)));
           paywallAdapter=new PaywallAdapter(getContext(),arrayObjectList,PaywallDialogEdition.this);
           recyclerView.setAdapter(paywallAdapter);

       }else if(paywallString != null && !paywallString.equals("")){
           paywallSubtitle.setVisibility(View.VISIBLE);
           paywallSubtitle.setText(paywallString);
           recyclerView.setVisibility(View.GONE);

       }

       return dialog;
   }

    @Override
    public void onDestroy() {

        super.onDestroy();

        inAppPurchases = null;
    }

    // Builds the list only once both price requests have answered
    private synchronized void pricesRecoveredCallback(boolean[] pricesRecovered) {

        // Same two-answer gate as in initPaywall's completion: the first answer, success or
        // failure, only sets the shared flag, and the second builds the option adapter.
        if (!pricesRecovered[0]) {

            pricesRecovered[0] = true;
            return;
        }

        // The adapter is created and attached on the UI thread whatever thread delivers the
        // answer, and it reads arrayDataList and skuPrice as they are at that moment.
        getActivity().runOnUiThread(() -> {

            paywallAdapter=new PaywallAdapter(getContext(),arrayDataList,skuPrice,PaywallDialogEdition.this,paywallJson);
            recyclerView.setAdapter(paywallAdapter);

        });
    }

    /**
     * Runs from onCreateDialog for a lone edition and from edition row clicks. The title fills the
     * paywall_title format with the edition's local name and is parsed as HTML.
     */
    private void initPaywall(PaywallObject object){

        String titleFormat = getResources().getString(R.string.paywall_title);

        paywallTitle.setText(Html.fromHtml(String.format(titleFormat, object.getLocalEdition().getLocalEditionName())));

        // Cleared and refilled rather than replaced, so option adapters built earlier hold this
        // same list object.
        arrayDataList.clear();
        arrayDataList.addAll(object.getPaywall());

        for (int i = 0; i < arrayDataList.size(); i++){

            sku.add(arrayDataList.get(i).getMarketplaceCode());
        }


        // Assigns and tests in one step. For an edition without a subscription, scalareData
        // becomes null while the row's visibility and text are left as they were.
        if ((scalareData = object.getScalare()) != null){
            paywall_item_scalare.setVisibility(View.VISIBLE);
            paywall_item_scalare.setText(scalareData.getTitolo());
            paywall_item_scalare.setOnClickListener(this);
        }

        // A new flag for each call, so each edition's pair of requests is counted apart from
        // earlier ones. Until the second answer, the RecyclerView keeps its previous adapter, such
        // as the edition list after an edition click.
        boolean[] pricesRecovered = {false};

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

        // The same code list is queried as in-app products and as subscriptions, with both answers
        // merged into skuPrice.
        inAppPurchases.getPrices(packageName, sku, InAppPurchases.TYPE_INAPP, completion);
        inAppPurchases.getPrices(packageName, sku, InAppPurchases.TYPE_SUBSCRIPTION, completion);

    }


}
