/*
 * Rebuilds the image matrix on every layout so the picture covers the view and only the vertical
 * band chosen by the offset shows.
 */
package it.taldalor.edicola.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that scales its image to fill the width and crops it vertically: the offset
 * (0 = top, 1 = bottom) says which part of the image stays in view.
 */
public class PercentageCropImageView extends ImageView {

    private float cropYCenterOffsetPct = 0f;

    public PercentageCropImageView(Context context) {
        super(context);
        // Only the MATRIX scale type makes ImageView draw with the matrix set in setFrame.
        setScaleType(ScaleType.MATRIX);
    }

    public PercentageCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setCropYCenterOffsetPct(float cropYCenterOffsetPct) {
        this.cropYCenterOffsetPct = cropYCenterOffsetPct;
        // setFrame runs during layout, so a new layout pass is what applies the new offset.
        requestLayout();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float viewWidth = r - l - getPaddingLeft() - getPaddingRight();
            float viewHeight = b - t - getPaddingTop() - getPaddingBottom();
            // The larger ratio makes the image cover both sides: a 1080x600 view and a 540x1000
            // image give scale max(2, 0.6) = 2.
            float scale = Math.max(viewWidth / drawable.getIntrinsicWidth(), viewHeight / drawable.getIntrinsicHeight());
            float extraHeight = drawable.getIntrinsicHeight() * scale - viewHeight;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // In that example the scaled height is 2000 and extraHeight 1400, so an offset of 0.5
            // shifts the image up by 700; there is no x shift, so any width overflow is cut on the
            // right.
            matrix.postTranslate(0, -extraHeight * cropYCenterOffsetPct);
            setImageMatrix(matrix);
        }
        return changed;
    }
}
