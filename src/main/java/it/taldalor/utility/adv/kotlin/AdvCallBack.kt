package it.taldalor.utility.adv.kotlin

/** Told when an ad has loaded or failed; the argument is the ad (or its view or error). */
interface AdvCallBack {
    fun loadSuccess(adv: Any?)
    fun loadFailed(adv: Any?)
}
