package it.telnomex.rest.model.auth;

import com.google.gson.annotations.SerializedName;

/**
 * One offer of the paywall. marketplaceCode is the store product id; buytype_id 2 is a
 * subscription, anything else a one-time product.
 */
public class PaywallData {

    private String marketplaceCode;

    private String title;

    private String packageid;

    @SerializedName("time_interval")
    private String timeInterval;

    @SerializedName("buytype_id")
    private int buytypeId;

    public String getMarketplaceCode() {
        return marketplaceCode;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageid() {
        return packageid;
    }

    public String getTimeInterval() {
        return timeInterval;
    }

    public int getBuytypeId() {
        return buytypeId;
    }
}
