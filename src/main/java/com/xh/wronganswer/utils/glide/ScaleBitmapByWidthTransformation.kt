/*
 * Scales images exactly to requestWidth with proportional height, capped by the GL limit, because
 * the base class runs in direct-scale mode. requestWidth is added to the cache id.
 */
package com.xh.wronganswer.utils.glide

import android.content.Context
import android.graphics.Bitmap

/**
 * <Pre>
 *
 * Bitmap Display parameter: [requestWidth].
 *
</Pre> */
class ScaleBitmapByWidthTransformation(
    context: Context,
    bitmapUrl: String,
    //请求宽
    private val requestWidth: Int,
    loadObserver: BaseBitmapTransformation.IOriginalBitmapLoadObserver?
) : BaseBitmapTransformation(context, bitmapUrl, true, loadObserver) {

    companion object {
        private val TAG = "ScaleBitmapByWidthTransformation"
    }

    override fun calculateDecodeWidthAndHeight(toTransform: Bitmap): FloatArray {
        return CalculateBitmapUtils.appointBitmapWidthToFixedWidth(toTransform, requestWidth)
    }

    override fun getId() = super.getId() + requestWidth
}
