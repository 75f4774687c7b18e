/*
 * Scales each bitmap Glide decodes to a size chosen by calculateDecodeWidthAndHeight, which
 * subclasses override. By default that size is the source size, shrunk to fit the GL texture
 * limit. transform computes the target size and reports both the requested and the computed sizes
 * to the optional observer. It then either scales straight to the computed size or, in the 1.5x
 * mode, picks among the source size, an enlarged size and the computed size. scaleBitmap does the
 * drawing into a pooled or new bitmap, and getId feeds Glide's cache key, so subclasses append
 * their own parameters to it.
 */
package com.xh.wronganswer.utils.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

/**
 * <Pre>
 *
 * Glide自定义裁剪的基类，在[transform]中按[calculateDecodeWidthAndHeight]算出的宽高缩放图片，
 * 宽高不超过OpenGL渲染限制[CalculateBitmapUtils.getOpenGlRenderLimitValue]。
 *
 * Base class for all Bitmap Transformation.
 *
</Pre> */
open class BaseBitmapTransformation(
    private val context: Context,
    private val mBitmapUrl: String,

    //是否直接缩放到计算出的宽高，而不是按1.5倍放大后再判断
    private val mIsRequestScale: Boolean,

    //加载图片宽高监听
    private val mLoadObserver: IOriginalBitmapLoadObserver?
) : BitmapTransformation(context) {

    companion object {
        private val TAG = "BaseBitmapTransformation"
    }

    /**
     * The computed size arrives as floats and is truncated to ints just below, so 800.7 becomes
     * 800.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val decodeWidthAndHeight = calculateDecodeWidthAndHeight(toTransform)

        //decodeWidthAndHeight[0]需要加载的最终宽度,decodeWidthAndHeight[1]表示需要加载的最终高度
        val decodeBitmapWidth = decodeWidthAndHeight[0].toInt()
        val decodeBitmapHeight = decodeWidthAndHeight[1].toInt()
        // The observer gets Glide's requested outWidth/outHeight next to the computed size before
        // any scaling, and it is called on the thread that runs transform.
        if (null != mLoadObserver) {
            mLoadObserver.onOriginalWidthAndHeight(outWidth, outHeight, decodeBitmapWidth, decodeBitmapHeight)
        }

        // In this mode Glide's requested size is ignored and the output is exactly the computed
        // size.
        if (mIsRequestScale) {
            return scaleBitmap(pool, toTransform, decodeBitmapWidth, decodeBitmapHeight)
        } else {
            //如果放大1.5倍后的宽高都不小于请求的宽高，就不需要裁剪，直接返回原图（超过OpenGL渲染限制时缩小到限制以内）
            val curScale: Float = 1.5F
            // For example, a computed 800x600 becomes 1200x900. If Glide asked for 1080x800, both
            // sides are covered and the source bitmap is returned unscaled, unless a side of it is
            // over the GL limit.
            val curDecodeWidth = (decodeBitmapWidth * curScale).toInt()
            val curDecodeHeight = (decodeBitmapHeight * curScale).toInt()
            if (curDecodeWidth >= outWidth && curDecodeHeight >= outHeight) {
                // Here the computed size is dropped and the source's own size is used, shrunk only
                // if a side exceeds the GL limit. With a 4096 limit, a 2000x1500 source comes back
                // as is.
                val limited = CalculateBitmapUtils.scaleBitmapByOpenGlRenderLimit(toTransform)
                return scaleBitmap(pool, toTransform, limited[0].toInt(), limited[1].toInt())
            } else {
                //放大后仍小于OpenGL渲染限制，就按放大后的宽高缩放
                if (curDecodeWidth < CalculateBitmapUtils.getOpenGlRenderLimitValue()
                    && curDecodeHeight < CalculateBitmapUtils.getOpenGlRenderLimitValue()
                ) {
                    // The enlarged size is used only when both sides stay strictly below the GL
                    // limit.
                    return scaleBitmap(pool, toTransform, curDecodeWidth, curDecodeHeight)
                } else {
                    // With a 4096 limit, a computed 3000x2000 against a request of 5000x4000
                    // enlarges to 4500x3000, which fails the coverage test and is not below the
                    // limit. So the un-enlarged 3000x2000 is used.
                    return scaleBitmap(pool, toTransform, decodeBitmapWidth, decodeBitmapHeight)
                }
            }
        }
    }

    /**
     * 缩放Bitmap,缩放[toTransform]到[decodeBitmapWidth]和[decodeBitmapHeight]
     */
    private fun scaleBitmap(
        pool: BitmapPool,
        toTransform: Bitmap,
        decodeBitmapWidth: Int,
        decodeBitmapHeight: Int
    ): Bitmap {
        // Returning the input when sizes already match skips taking a bitmap from the pool and
        // drawing.
        if (toTransform.width == decodeBitmapWidth && toTransform.height == decodeBitmapHeight) {
            return toTransform
        }
        // A bitmap's config can be null, so ARGB_8888 is the fallback for both the pool lookup and
        // a new allocation.
        val config: Bitmap.Config = if (toTransform.config != null) {
            toTransform.config
        } else {
            Bitmap.Config.ARGB_8888
        }
        // Reusing a pooled bitmap of the same size and config avoids a new allocation.
        var result: Bitmap? = pool.get(decodeBitmapWidth, decodeBitmapHeight, config)
        if (result == null) {
            result = Bitmap.createBitmap(decodeBitmapWidth, decodeBitmapHeight, config)
        }
        // Copies the source's hasAlpha flag onto the result so transparency is kept.
        TransformationUtils.setAlpha(toTransform, result)
        val matrix = Matrix()
        //X轴放大倍数=最终的decodeWidth/原始的toTransform.width，Y轴同理
        val scaleX = decodeBitmapWidth * 1.0F / toTransform.width
        val scaleY = decodeBitmapHeight * 1.0F / toTransform.height
        matrix.postScale(scaleX, scaleY)
        val canvas = Canvas(result!!)
        // Filtering smooths the resampled pixels, and dithering applies when colour depth is
        // reduced.
        val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
        canvas.drawBitmap(toTransform, matrix, paint)
        return result
    }

    /**
     * 计算需要加载bitmap的宽高
     * Calculate width and height to be loaded of bitmap
     *
     * @return [FloatArray] 第一个值是需要加载的宽，第二个值是需要加载的高
     */
    protected open fun calculateDecodeWidthAndHeight(toTransform: Bitmap): FloatArray {
        // Default target: the source size, divided down only when a side exceeds the GL limit.
        return CalculateBitmapUtils.scaleBitmapByOpenGlRenderLimit(toTransform)
    }

    /**
     * 以类名和缩放方式作为Transformation的id，子类再加上自己的参数
     */
    override fun getId(): String {
        // The URL is already part of Glide's key; the subclasses add their ratio or width.
        return javaClass.name + mIsRequestScale
    }

    /**
     * 监听图片加载时请求的宽高和实际需要加载的宽高
     */
    interface IOriginalBitmapLoadObserver {
        /**
         * @param [originalWidth] 图片库请求的宽
         * @param [originalHeight] 图片库请求的高
         *
         * @param [decodeWidth] 计算出需要加载的宽
         * @param [decodeHeight] 计算出需要加载的高
         */
        fun onOriginalWidthAndHeight(
            originalWidth: Int, originalHeight: Int,
            decodeWidth: Int, decodeHeight: Int
        )
    }
}
