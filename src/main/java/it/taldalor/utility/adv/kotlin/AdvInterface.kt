package it.taldalor.utility.adv.kotlin

/** What every ad made by FactoryAdv can load. */
interface AdvInterface {
    fun loadBanner()
    fun loadInterstitial()
}
