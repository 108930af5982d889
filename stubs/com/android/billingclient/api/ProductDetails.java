// Stand-in for the outside Google Play Billing library: one store product with its name, type and
// formatted price. Also holds the stand-in's fixed product catalogue used by
// BillingClient.queryProductDetailsAsync.
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    /** The whole store as this stand-in sees it. */
    static final List<ProductDetails> CATALOGUE = Collections.unmodifiableList(Arrays.asList(
            inapp("copia_singola", "Copia singola", "1,49 \u20ac"),
            inapp("copia_weekend", "Copia weekend", "1,99 \u20ac"),
            subs("abbonamento_mensile", "Abbonamento mensile", "9,99 \u20ac")));

    private final String productId;
    private final String productType;
    private final String name;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    private ProductDetails(String productId, String productType, String name,
                           OneTimePurchaseOfferDetails oneTimeOffer,
                           List<SubscriptionOfferDetails> subscriptionOffers) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        this.oneTimeOffer = oneTimeOffer;
        this.subscriptionOffers = subscriptionOffers;
    }

    private static ProductDetails inapp(String id, String name, String price) {
        return new ProductDetails(id, BillingClient.ProductType.INAPP, name,
                new OneTimePurchaseOfferDetails(price), null);
    }

    private static ProductDetails subs(String id, String name, String price) {
        // Here the offer token is the product id plus a fixed suffix, whereas Play returns an
        // opaque token from the store.
        SubscriptionOfferDetails offer = new SubscriptionOfferDetails(id + "_offer_token",
                new PricingPhases(Collections.singletonList(new PricingPhase(price))));
        return new ProductDetails(id, BillingClient.ProductType.SUBS, name, null,
                Collections.singletonList(offer));
    }

    /**
     * Package-private in this stub, unlike the Billing library, where getProductType is public.
     */
    String getProductType() {
        return productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    /** Null for subscriptions. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    /** Null for one-time products. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    /**
     * Holds only the formatted price; the library's class also gives the price in micros and the
     * currency code.
     */
    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    /**
     * Holds only the formatted price; the library's phase also gives micros, currency code,
     * billing period and cycle count.
     */
    public static final class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
