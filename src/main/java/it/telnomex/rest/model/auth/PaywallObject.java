package it.telnomex.rest.model.auth;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One edition in the paywall: its name, its offers (null when it has none) and the prepaid
 * credit that can be used on it, if any.
 */
public class PaywallObject {

    @SerializedName("local_edition")
    private LocalEdition localEdition;

    private List<PaywallData> paywall;

    private ScalareData scalare;

    public LocalEdition getLocalEdition() {
        return localEdition;
    }

    public List<PaywallData> getPaywall() {
        return paywall;
    }

    public ScalareData getScalare() {
        return scalare;
    }

    public static class LocalEdition {

        @SerializedName("local_edition_name")
        private String localEditionName;

        public String getLocalEditionName() {
            return localEditionName;
        }
    }
}
