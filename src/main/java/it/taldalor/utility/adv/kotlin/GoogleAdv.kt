/*
 * Loads Google Ad Manager banners and interstitials and reports each result to the AdvCallBack. A
 * banner creates its own AdManagerAdView and passes it to loadSuccess, which can then place it. An
 * interstitial is loaded and kept in companion state, where other code can get it or replace it.
 * Every load builds a fresh request from the companion getter. That getter can switch the whole
 * app to test-device settings, and the load flag and interstitial are shared by every instance.
 */
package it.taldalor.utility.adv.kotlin

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

class GoogleAdv<T>(context: Context, unitId: String, sizeList: List<T>, listener: AdvCallBack) :
    AdView<Any>(context, unitId, sizeList, listener), AdvInterface {
    override fun loadBanner() {
        advBanner()
    }

    override fun loadInterstitial() {
        advInterstitial()
    }

    private fun advInterstitial() {
        // When this mode is on, the instance's unitId is overwritten, so later loads through this
        // object also use the test unit.
        if (GOOGLE_TEST_ADV_MODE) {
            unitId = TEST_ADV_UNIT_ID_INTERSTITIAL
        }
        AdManagerInterstitialAd.load(
            context,
            unitId,
            request,
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    super.onAdLoaded(interstitialAd)
                    // The ad is stored in the shared companion field before the callback runs, so
                    // getInterstitial() already returns it inside loadSuccess.
                    mInterstitialAd = interstitialAd
                    listener.loadSuccess(mInterstitialAd)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    mInterstitialAdError = loadAdError
                    listener.loadFailed(loadAdError)
                }
            })
    }

    private fun advBanner() {
        val adView = AdManagerAdView(context)
        val adList: MutableList<AdSize> = ArrayList()
        // Test mode ignores sizeList and forces BANNER, and a null list also falls back to
        // BANNER. Every element must be an AdSize, or setting the sizes below throws
        // ArrayStoreException.
        if (GOOGLE_TEST_ADV_MODE) {
            unitId = TEST_ADV_UNIT_ID
            adList.add(AdSize.BANNER)
        } else if (sizeList != null) {
            adList.addAll(sizeList as Collection<AdSize>)
        } else {
            adList.add(AdSize.BANNER)
        }
        // The unit id must be set before loadAd runs.
        adView.adUnitId = unitId
        // Passing all sizes lets the server fill any one of them; for example, a list of BANNER
        // and LARGE_BANNER accepts an ad of either size.
        adView.setAdSizes(*adList.toTypedArray())
        adView.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                adView.destroy()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                // A view with no parent has not been placed yet. Later loads of a view that is
                // already in a layout are neither reported again nor counted by the flag.
                if (adView.parent == null) {
                    listener.loadSuccess(adView)
                    setIsLoaded(true)
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                // The failed view is destroyed before it is handed to loadFailed, so the receiver
                // should not try to show it.
                adView.destroy()
                listener.loadFailed(adView)
                setIsLoaded(false)
            }
        }
        adView.loadAd(request)
    }

    /**
     * This writes the companion flag, so one banner's result overwrites another's.
     */
    internal fun setIsLoaded(isLoaded: Boolean) {
        loaded = isLoaded
    }

    /**
     * State here is static, not per instance. With two banners, getIsLoaded() shows only the most
     * recent success or failure.
     */
    companion object {
        const val ADV_BOTTOMBAR = "adv_bottombar"
        const val ADV_FLOORPORTRAIT = "adv_floorportrait"
        const val ADV_INTERSTITIAL = "adv_intropage"
        const val ADV_MODE = "adv_mode"
        const val COUNT_ADV_FLOORPORTRAIT = "adv_floorportrait_swipe_counter"
        const val COUNT_ADV_INTERSTITIAL = "adv_intropage_swipe_counter"
        val GOOGLE_TEST_ADV_MODE = false
        val ADV_UNIT_ID = "ADVGoogle.ADV_UNIT_ID"
        val CUSTOM_TEST_ADV_MODE = true
        private val TEST_ADV_UNIT_ID = "/6499/example/banner"

        /**
         * Google Interstitial Pattern: /NetworkCode/AdUnitNameOrCode
         */
        private val TEST_ADV_UNIT_ID_INTERSTITIAL = "/6499/example/interstitial"

        /**
         * interstitial istance
         */
        private var mInterstitialAd: AdManagerInterstitialAd? = null
        private var mInterstitialAdError: LoadAdError? = null

        // Set when a banner has been delivered, cleared when it fails
        private var loaded = false
        /**
         * The getter runs on every access. In the test branch it also changes the process-wide
         * MobileAds request configuration before building the request. With CUSTOM_TEST_ADV_MODE
         * set as shown, this branch is always taken.
         */
        private val request: AdManagerAdRequest
            get() {
                val advRequest: AdManagerAdRequest
                if (GOOGLE_TEST_ADV_MODE || CUSTOM_TEST_ADV_MODE) {
                    val configuration =
                        RequestConfiguration.Builder().setTestDeviceIds(
                            listOf(
                                "B3EEABB8EE11C2BE770B684D95219ECB",
                                testDeviceId
                            )
                        )
                            .build()
                    MobileAds.setRequestConfiguration(configuration)
                    advRequest = AdManagerAdRequest.Builder()
                        .addCustomTargeting("test", "1")
                        .build()
                } else advRequest = AdManagerAdRequest.Builder().build()
                return advRequest
            }

        /**
         * Device ID
         */
        private val testDeviceId = "B3EEABB8EE11C2BE770B684D95219ECB"

        /**
         * This returns true only after a banner has been delivered unattached and no later banner
         * has failed.
         */
        @JvmStatic
        fun getIsLoaded(): Boolean {
            return loaded
        }

        @JvmStatic
        fun getInterstitial(): AdManagerInterstitialAd? {
            return mInterstitialAd
        }

        @JvmStatic
        fun setInterstitial(interstitialAd: AdManagerInterstitialAd) {
            mInterstitialAd = interstitialAd
        }
    }
}
