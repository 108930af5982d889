/*
 * Loads an image-based ad with Picasso, treating unitId as the image source and showing the image
 * in an ImageView. The view is set only by the secondary constructor, so an object built with the
 * primary one has no view to draw into.
 */
package it.taldalor.utility.adv.kotlin

import android.content.Context
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class StandardAdv<T>(context: Context, unitId: String, sizeList: List<T>, listener: AdvCallBack) :
    AdView<Any>(context, unitId, sizeList, listener), AdvInterface {
    private lateinit var view: ImageView

    constructor(
        view: ImageView,
        context: Context,
        unitId: String,
        sizeList: List<T>,
        listener: AdvCallBack
    ) : this(context, unitId, sizeList, listener) {
        this.view = view
    }

    override fun loadBanner() {
        Picasso.with(context)
            .load(unitId)
            .into(view, object : Callback {
                override fun onSuccess() {
                    listener?.loadSuccess(view)
                }

                override fun onError() {
                    listener?.loadFailed(view)
                }
            })
    }

    /**
     * sizeList must begin with two Ints, the target width and height. onlyScaleDown shrinks a
     * large source but never enlarges a small one: with [600, 400], a 1200x800 image becomes
     * 600x400, while a 300x200 image keeps its size.
     */
    override fun loadInterstitial() {
        Picasso.with(context)
            .load(unitId)
            .resize(sizeList[0] as Int, sizeList[1] as Int)
            .onlyScaleDown()
            .into(view, object : Callback {
                override fun onSuccess() {
                    // The listener is called with the safe-call operator, so a null callback just
                    // skips the notification after the image is loaded.
                    listener?.loadSuccess(view)
                }

                override fun onError() {
                    listener?.loadFailed(view)
                }
            })
    }
}
