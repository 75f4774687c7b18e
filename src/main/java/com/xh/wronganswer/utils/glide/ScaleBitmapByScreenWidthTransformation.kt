/*
 * Sizes images to mRatio times the screen width with proportional height, uses the base class's
 * 1.5x mode, and adds mRatio to the cache id.
 */
package com.xh.wronganswer.utils.glide

import android.content.Context
import android.graphics.Bitmap

/**
 * <Pre>
 *
 * Bitmap Display parameter: [mRatio] .
 *
</Pre> */
class ScaleBitmapByScreenWidthTransformation(
    context: Context, bitmapUrl: String, private val mRatio: Float,
    loadObserver: BaseBitmapTransformation.IOriginalBitmapLoadObserver?
) : BaseBitmapTransformation(context, bitmapUrl, false, loadObserver) {

    companion object {
        private val TAG = "ScaleBitmapByScreenWidthTransformation"
    }

    override fun calculateDecodeWidthAndHeight(toTransform: Bitmap): FloatArray {
        return CalculateBitmapUtils.scaleBitmapByScreenWidth(toTransform, mRatio)
    }

    override fun getId() = super.getId() + mRatio
}
