package it.telnomex.rest.model.auth;

import com.google.gson.annotations.SerializedName;

import it.telnomex.rest.response.BaseResponse;

import java.util.List;

/**
 * Answer to authIssue. OK needs no data. A DEVICE_AUTH_ISSUE_KO_NO_ACCESS answer carries the
 * editions of the newspaper with their offers, and a text for when none can be bought.
 */
public class AuthIssueResponse extends BaseResponse<AuthIssueResponse.Data> {

    public static class Data {

        @SerializedName("paywall_object")
        private List<PaywallObject> paywallObject;

        @SerializedName("paywall_string")
        private String paywallString;

        public List<PaywallObject> getPaywallObject() {
            return paywallObject;
        }

        public String getPaywallString() {
            return paywallString;
        }
    }
}
