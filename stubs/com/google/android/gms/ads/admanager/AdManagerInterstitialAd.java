// Stand-in for the outside Google Mobile Ads library: a full-screen ad. load() fills every request
// by posting onAdLoaded with a new ad to the main looper.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdManagerInterstitialAd {
    private final String adUnitId;

    private AdManagerInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onAdLoaded(new AdManagerInterstitialAd(adUnitId)));
    }
}
