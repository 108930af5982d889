// Stand-in for the outside Google Play Billing library: a purchase made from its original JSON
// (reads "productId" and "purchaseToken") and its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsed;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.parsed = new JSONObject(originalJson);
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>(1);
        if (parsed.has("productId")) {
            products.add(parsed.optString("productId"));
        }
        return products;
    }

    public String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
