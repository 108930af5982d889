/*
 * Builds the ad object that matches an AdvType, passing the caller's context, unit id, size list
 * and callback on to its constructor. Any type value other than GOOGLE or STANDARD throws
 * IllegalArgumentException.
 */
package it.taldalor.utility.adv.kotlin

import android.content.Context
import android.widget.ImageView

object FactoryAdv {
    @JvmStatic
    fun getAdv(
        type: AdvType,
        context: Context,
        unitId: String,
        sizeList: List<*>,
        listener: AdvCallBack
    ): AdvInterface {
        return when (type) {
            AdvType.GOOGLE -> GoogleAdv(context, unitId, sizeList, listener)
            AdvType.STANDARD -> StandardAdv(context, unitId, sizeList, listener)
            else -> throw IllegalArgumentException("unknown adv type")
        }
    }

    /**
     * The ImageView is used only by STANDARD, whose image loads draw into it. GOOGLE ignores it
     * and builds the same object as the overload without a view.
     */
    @JvmStatic
    fun getAdv(
        type: AdvType,
        view: ImageView,
        context: Context,
        unitId: String,
        sizeList: List<*>,
        listener: AdvCallBack
    ): AdvInterface {
        return when (type) {
            AdvType.GOOGLE -> GoogleAdv(context, unitId, sizeList, listener)
            AdvType.STANDARD -> StandardAdv(view, context, unitId, sizeList, listener)
            else -> throw IllegalArgumentException("unknown adv type")
        }
    }
}
