package it.taldalor.utility.adv.kotlin

import android.content.Context

/**
 * Shared state of an ad: where it is shown, its unit id (or image address), its sizes and the
 * callback to report to. Subclasses may replace unitId.
 */
abstract class AdView<T>(
    val context: Context,
    var unitId: String,
    val sizeList: List<*>,
    val listener: AdvCallBack
)
