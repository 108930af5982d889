/*
 * Feeds a RecyclerView with rows that are each a single text view, showing either local editions
 * (PaywallObject) or purchase options (PaywallData) with prices. getItemCount prefers the edition
 * list when it has items. bind takes the option path only when paywallJson is non-empty. The click
 * handler takes the option path when the option list has items. For option rows, bind reads colour
 * rules from paywallJson and a price from skuPrice, keyed by marketplace code. Clicks return to
 * the ListItemClickListener through whichever of its two methods matches the row kind.
 */
package it.taldalor.edicola.views;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.edicola.R;
import it.telnomex.rest.model.auth.PaywallData;
import it.telnomex.rest.model.auth.PaywallObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaywallAdapter extends RecyclerView.Adapter<PaywallAdapter.PaywallViewHolder> {

    private static final String TAG = PaywallAdapter.class.getSimpleName();
    /**
     * Both lists start as empty lists, not null, so the list a constructor does not set stays
     * empty and the size checks in getItemCount and onClick stay valid.
     */
    private ArrayList<PaywallData> arrayList = new ArrayList<PaywallData>();
    private ArrayList<PaywallObject> arrayObjectList = new ArrayList<PaywallObject>();
    private String paywallJson;
    /**
     * Maps a marketplace code to its display price; a code with no returned price has no key.
     */
    private HashMap<String,String> skuPrice = new HashMap<>();
    private final ListItemClickListener mOnClickListener;
    /**
     * Highest position animated so far; starting at -1 lets row 0 animate on its first bind.
     */
    private int lastPosition = -1;
    private Context mContext;

    /**
     * There is one callback per row kind. Edition rows pass their PaywallObject; option rows pass
     * the position, marketplace code, price string (null when skuPrice has no entry) and buy type
     * id.
     */
    public interface ListItemClickListener {

        void onListItemClick(PaywallObject paywallObject);

        void onListItemClick(int position, String marketplaceCode, String priceStr, int buytypeId);

    }

    /**
     * Edition-list constructor: it keeps the given list reference and leaves arrayList empty and
     * paywallJson null, so bind and onClick take the edition path.
     */
    public PaywallAdapter(Context context, ArrayList<PaywallObject> arrayList, ListItemClickListener listener) {

        this.mOnClickListener=listener;
        this.arrayObjectList=arrayList;
        this.mContext = context;
    }

    /**
     * Option-list constructor: arrayObjectList stays empty, so getItemCount counts arrayList, and
     * rows take colours from paywallJson and text from skuPrice.
     */
    public PaywallAdapter(Context context, ArrayList<PaywallData> arrayList, HashMap<String,String> skuPrice,  ListItemClickListener listener, String paywallJson) {

        this.mOnClickListener=listener;
        this.arrayList=arrayList;
        this.skuPrice = skuPrice;
        this.paywallJson = paywallJson;
        this.mContext = context;
    }





    @Override
    public PaywallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context= parent.getContext();
        int layoutIdForListItem=R.layout.activity_paywall_item;
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the XML layout params apply.
        View rootView= LayoutInflater.from(context).inflate(layoutIdForListItem,parent,false);
        return new PaywallViewHolder(rootView);
    }


    @Override
    public void onBindViewHolder(PaywallViewHolder holder, int position) {
        Log.d(TAG, "#" + position);
        holder.bind(position);
        setAnimation(holder.itemView, position);
    }

    /**
     * Slides in only rows beyond the furthest one already shown, so scrolling back does not replay
     * it. Example: after rows 0 to 4 are bound lastPosition is 4, so rebinding row 2 skips the
     * animation while row 5 plays it.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {

        // the list of editions takes precedence when it is filled
        if(arrayObjectList != null && arrayObjectList.size() > 0) {
            return arrayObjectList.size();
        }else{
            // on the contrary return arrayList containing data for paywall single edition
            return arrayList.size();
        }
    }

    /**
     * As an inner class the holder reads the adapter's lists, price map and JSON directly, and it
     * registers itself as its row's click listener.
     */
    class PaywallViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView listItem;

        public PaywallViewHolder(View itemView) {
            super(itemView);
            listItem=itemView.findViewById(R.id.paywall_item_singola);
            itemView.setOnClickListener(this);
        }

        /**
         * The option path parses paywallJson again on every bind, expecting a top-level
         * "parameters" object and a "default" colour string. The edition path shows only the
         * edition's local name.
         */
        void bind(int position){
            if(paywallJson != null && !paywallJson.equals("")){

                try {
                    JSONObject obj = new JSONObject(paywallJson);

                    JSONObject jsonObject = obj.getJSONObject("parameters");

                    // Set only when a rule both matches and has a non-empty colour; a match with
                    // an empty colour still leaves the default to be applied.
                    boolean matched = false;

                    if(jsonObject.has("time_interval")) {

                        JSONArray time_interval = jsonObject.getJSONArray("time_interval");

                        if(time_interval.length() > 0){
                            // Every rule is tried, so when several match, the last one's colour
                            // stays. A packageid match below also overwrites any time_interval
                            // colour. Example: a time rule giving "#FF0000" and a package rule
                            // giving "#00FF00" leave the row green.
                            for (int i = 0; i < time_interval.length(); i++) {
                                JSONObject jsonobject = time_interval.getJSONObject(i);

                                // extract key/value pairs
                                String search = jsonobject.getString("search");
                                String color = jsonobject.getString("color");

                                // The search value is a regular expression, and find() needs only
                                // a substring match, so "abc" matches "xabcx". An invalid pattern
                                // throws PatternSyntaxException, an IllegalArgumentException,
                                // which the catch below handles.
                                Pattern myPattern = Pattern.compile(search);
                                Matcher myMatcher = myPattern.matcher(arrayList.get(position).getTimeInterval());

                                if(myMatcher.find()){
                                    if(color != null && !color.equals("")){
                                        listItem().setBackgroundColor(Color.parseColor(color));
                                        matched = true;
                                    }
                                }

                            }
                        }

                    }

                    if(jsonObject.has("packageid")){
                        JSONArray packageid = jsonObject.getJSONArray("packageid");

                        if(packageid.length() > 0) {

                            for (int i = 0; i < packageid.length(); i++) {
                                JSONObject jsonobject = packageid.getJSONObject(i);

                                // extract key/value pairs
                                String search = jsonobject.getString("search");
                                String color = jsonobject.getString("color");

                                Pattern myPattern = Pattern.compile(search);
                                // Same rule shape as the time-interval block, tested against the
                                // option's package id instead.
                                Matcher myMatcher = myPattern.matcher(arrayList.get(position).getPackageid());

                                if(myMatcher.find()){
                                    if(color != null && !color.equals("")){
                                        listItem().setBackgroundColor(Color.parseColor(color));
                                        matched = true;
                                    }
                                };

                            }
                        }
                    }

                    // Falls back to the top-level "default" colour; if that key is missing, a
                    // JSONException goes to the catch.
                    if(!matched){

                        String defaultColor = obj.getString("default");
                        listItem().setBackgroundColor(Color.parseColor(defaultColor));
                    }
                } catch (JSONException | IllegalArgumentException e) {
                    // A missing key, a bad value or a colour that does not parse stops the
                    // colouring here; the text of this row is still set below.
                    e.printStackTrace();
                }
                // The text is the title, a space, then the price. Example: title "Weekly" with
                // price "€2,99" gives "Weekly €2,99"; with no price it gives "Weekly " with a
                // trailing space.
                if(skuPrice.get(arrayList.get(position).getMarketplaceCode()) != null){
                    listItem().setText(String.format(arrayList.get(position).getTitle()+" %1$s",skuPrice.get(arrayList.get(position).getMarketplaceCode())));
                }else{
                    listItem().setText(String.format(arrayList.get(position).getTitle() + " %1$s", ""));
                }

            }else{
                listItem().setText(arrayObjectList.get(position).getLocalEdition().getLocalEditionName());
            }
        }
        @Override
        public void onClick(View view) {
            // Reads the holder's adapter position at click time, not the position it was bound
            // with.
            int clickedPosition=getAdapterPosition();

            // Option rows are recognised by a non-empty option list, which the edition constructor
            // never fills.
            if(arrayList != null && arrayList.size() > 0) {
                mOnClickListener.onListItemClick(clickedPosition,arrayList.get(clickedPosition).getMarketplaceCode(),skuPrice.get(arrayList.get(clickedPosition).getMarketplaceCode()),arrayList.get(clickedPosition).getBuytypeId());
            }else{
                mOnClickListener.onListItemClick(arrayObjectList.get(clickedPosition));
            }
        }


        TextView listItem() {

            return listItem;
        }

    }
}
