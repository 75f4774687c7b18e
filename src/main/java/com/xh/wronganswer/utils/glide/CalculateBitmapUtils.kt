/*
 * Works out target bitmap sizes for the Glide transformations: a fixed width or a fraction of the
 * screen width, with the height kept in proportion. The result is then capped so neither side
 * exceeds the device's maximum GL texture size, which getOpenGlRenderLimitValue reads from the
 * driver and replaces with 4096 when the query yields 0. Sizes come back as two-element float
 * arrays, width first. getImageMinFullScreenWidthAndHeight2 separately picks a display size from
 * the screen and image dimensions and logs which case it took.
 */
package com.xh.wronganswer.utils.glide

import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.GLES10
import android.os.Build

import com.xh.common.log.HLog
import com.xh.wronganswer.utils.SimpleCommonUtils

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext

/**
 * <Pre>
 *
 * Just calculate width and height of bitmap.
 *
</Pre> */
object CalculateBitmapUtils {
    private const val TAG = "CalculateBitmapUtils"

    /**
     * 伸缩图片宽度到屏幕宽度 * [ratio]，高也按同样比例伸缩
     *
     * @return FloatArray数组 第一个参数是请求宽，第二个参数是请求的高(不能超过OpenGL渲染限制)
     */
    fun scaleBitmapByScreenWidth(bitmap: Bitmap, ratio: Float): FloatArray {
        // The width is truncated after multiplying: a 1080-wide screen with ratio 0.5 requests
        // 540.
        return scaleBitmapByLimit(
            bitmap, (SimpleCommonUtils.realWidth * ratio).toInt()
        )
    }

    /**
     * @param bitmap 原始bitmap
     * @param requestWidth 请求宽度
     * @return FloatArray数组 第一个参数是请求宽，第二个参数是请求的高
     */
    private fun scaleBitmapByLimit(
        bitmap: Bitmap,
        requestWidth: Int
    ): FloatArray {
        return appointBitmapWidthToFixedWidth(bitmap, requestWidth)
    }

    /**
     * 返回需要加载的宽[reqWidth]和高[原始图片的高 * reqWidth / 原始图片的宽],
     * 并且因为Open GL渲染问题最大不能超过渲染限制
     *
     * @return FloatArray数组 第一个参数是请求宽，第二个参数是请求的高
     */
    fun appointBitmapWidthToFixedWidth(
        bitmap: Bitmap,
        reqWidth: Int
    ): FloatArray {
        // Height keeps the source aspect ratio and is truncated to a whole number, so 2000x1500
        // with reqWidth 800 gives 800x600. The pair is then capped, so a very tall result shrinks
        // both sides and the width can end up below reqWidth.
        val imageWidth = bitmap.width
        val imageHeight = bitmap.height
        //算出来的宽高而不是toTransform实际宽高
        return scaleToOpenGlRenderLimitValue(
            reqWidth.toFloat(), (imageHeight * reqWidth * 1.0F / imageWidth).toInt().toFloat()
        )
    }

    /**
     * 返回[bitmap]需要缩放到的宽高，宽或高超过[getOpenGlRenderLimitValue]时等比例缩小到限制以内
     */
    @JvmStatic
    fun scaleBitmapByOpenGlRenderLimit(bitmap: Bitmap): FloatArray {
        val width = bitmap.width
        val height = bitmap.height
        return scaleToOpenGlRenderLimitValue(width.toFloat(), height.toFloat())
    }

    /**
     * @param [width] 原始bitmap宽
     * @param [height] 原始bitmap高
     *
     * @return FloatArray数组 第一个参数是请求宽，第二个参数是请求的高
     */
    private fun scaleToOpenGlRenderLimitValue(width: Float, height: Float): FloatArray {
        //Open GL缩小倍数
        val openGlScale = calculateScaleToOpenGlRenderLimitValue(width, height)
        //需要加载大小 原始的宽 / Open GL缩小倍数   原始的高 / Open GL缩小倍数
        val decodeWidth = width / openGlScale
        val decodeHeight = height / openGlScale
        // Dividing both sides by one factor keeps the aspect ratio; the results can be fractional
        // and callers truncate them.
        return floatArrayOf(decodeWidth, decodeHeight)
    }

    /**
     * 根据[width]和[height]获取OPen GL缩小倍数
     */
    private fun calculateScaleToOpenGlRenderLimitValue(width: Float, height: Float): Float {
        val openGlLimitValue = getOpenGlRenderLimitValue()
        // The larger ratio is needed so both sides fit. With a 4096 limit, 8192x10000 gives
        // max(2.0, 2.44) = 2.44, about 3355x4096. 8192x3000 takes only the width branch with
        // factor 2, giving 4096x1500.
        return if (width > openGlLimitValue && height > openGlLimitValue) {
            Math.max(width * 1.0F / openGlLimitValue, height * 1.0F / openGlLimitValue)
        } else if (width > openGlLimitValue) {
            width * 1.0F / openGlLimitValue
        } else if (height > openGlLimitValue) {
            height * 1.0F / openGlLimitValue
        } else {
            //不需要缩小
            1.0F
        }
    }

    /**
     * 获取OpenGL最大纹理尺寸，获取不到时默认4096
     */
    @JvmStatic
    fun getOpenGlRenderLimitValue(): Int {
        // Nothing is cached, so each call repeats the driver query; on Lollipop and above that
        // means creating and destroying an EGL context every time.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Lollipop(5.0)及以上版本
            val maxTextureSize = getOpenGlRenderLimitEqualAboveLollipop()
            if (maxTextureSize == 0) 4096 else maxTextureSize
        } else {
            val maxTextureSize = getOpenGlRenderLimitBelowLollipop()
            //获取不到就默认4096
            if (maxTextureSize == 0) 4096 else maxTextureSize
        }
    }

    private fun getOpenGlRenderLimitBelowLollipop(): Int {
        val maxTextureSize = IntArray(1)
        // The result array starts at 0, so if the query writes nothing the caller's 4096 fallback
        // applies.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0)
        return maxTextureSize[0]
    }

    /**
     * 通过临时创建的EGL上下文获取OPen GL最大纹理尺寸，获取失败返回0
     */
    private fun getOpenGlRenderLimitEqualAboveLollipop(): Int {
        // A minimal offscreen EGL setup is built only so that a GL context is current for the
        // texture-size query.
        val egl = EGLContext.getEGL() as EGL10
        //获取默认显示设备
        val eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        //初始化指定的显示器， 并且返回它的版本号（主版本号,小版本号）
        egl.eglInitialize(eglDisplay, version)
        // Asks for an RGB colour buffer on the main layer that supports pbuffer surfaces, so no
        // window is needed.
        val configAttrs = intArrayOf(
            EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
            EGL10.EGL_LEVEL, 0,
            EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
            EGL10.EGL_NONE
        )
        val eglConfigs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        egl.eglChooseConfig(eglDisplay, configAttrs, eglConfigs, 1, numConfigs)
        // With no matching config, the display is terminated and 0 is returned so the caller
        // falls back to 4096.
        if (numConfigs[0] != 0) {
            val eglConfig = eglConfigs[0]
            //像素缓冲区
            val surface = egl.eglCreatePbufferSurface(
                eglDisplay, eglConfig,
                intArrayOf(EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE)
            )
            // Client version 1 matches the GLES10 call used for the query.
            val eglContext = egl.eglCreateContext(
                eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT,
                intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE)
            )
            // glGetIntegerv reads from whichever context is current on this thread, so this step
            // must come before the query.
            egl.eglMakeCurrent(eglDisplay, surface, surface, eglContext)
            //最大的纹理值
            val maxSize = IntArray(1)
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0)
            //释放
            egl.eglMakeCurrent(
                eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT
            )
            // Surface and context are destroyed only after being unbound above, then the display
            // is terminated.
            egl.eglDestroySurface(eglDisplay, surface)
            egl.eglDestroyContext(eglDisplay, eglContext)
            egl.eglTerminate(eglDisplay)
            return maxSize[0]
        }
        egl.eglTerminate(eglDisplay)
        return 0
    }

    /**
     * 根据图片宽高和屏幕宽高计算最终显示的宽高
     *
     * @return IntArray int[0]为最终宽，int[1]为最终高
     */
    fun getImageMinFullScreenWidthAndHeight2(scaleRatio: Float, imageWidth: Int, imageHeight: Int): IntArray {
        val builder = StringBuilder(" scaleRatio=$scaleRatio imageWidth=$imageWidth imageHeight=$imageHeight")
        // Width always stays the screen width; only the height changes by case. On a 1080x1920
        // screen with scaleRatio 1 and a 4096 limit, a 600x5000 image gives 1080x4096.
        val realWidth = SimpleCommonUtils.realWidth
        var realHeight = SimpleCommonUtils.realHeight
        val screenWidth = realWidth.toFloat()
        val threeQuarterWidth = 3.0F * screenWidth / 4
        // The height cap scales the GL limit: scaleRatio 0.5 with a 4096 limit allows 2048.
        val maxHeight = getOpenGlRenderLimitValue() * scaleRatio
        val imageWidthF = imageWidth.toFloat()
        val widthRatio = imageWidthF * 1.0F / screenWidth
        val imageHeightF = imageHeight.toFloat()
        val heightRatio = imageHeightF * 1.0F / realHeight
        // An image within one screen in both directions keeps the screen size; the appended label
        // only goes to the log.
        if (widthRatio <= 1.0F && heightRatio <= 1.0F) {
            builder.append("\u56fe\u7247\u5bbd\u9ad8\u90fd\u4e0d\u5230\u4e00\u5c4f")
        } else if (widthRatio > 1.0F && heightRatio > 1.0F) {
            // Height is taken for three quarters of the screen width. A 2000x3000 image on a
            // 1080x1920 screen gives 810 * 3000 / 2000 = 1215, below the screen height, so the
            // result stays 1080x1920. Only a height at or over the screen height replaces it,
            // capped at maxHeight.
            var height = (threeQuarterWidth * imageHeightF / imageWidthF).toInt()
            if (height > maxHeight) {
                height = maxHeight.toInt()
                realHeight = height
            } else if (height >= realHeight) {
                realHeight = height
            }
            builder.append(" \u5bbd\u9ad8\u90fd\u5927\u4e8e\u5c4f\u5e55\u4e86")
        } else if (widthRatio < 1.0F) {
            // Reached when the image is taller but narrower than the screen; the image's own
            // height is used, capped at maxHeight.
            realHeight = Math.min(imageHeightF, maxHeight).toInt()
            builder.append(" \u5bbd\u5c0f\u4e8e\u4e00\u5c4f\uff0c\u9ad8\u5927\u4e8e\u4e00\u5c4f")
        } else {
            // Reached when the image is wider but not taller than the screen, or exactly
            // screen-wide and taller; the screen size is returned unchanged.
            builder.append(" \u9ad8\u5c0f\u4e8e\u4e00\u5c4f\uff0c\u5bbd\u5927\u4e8e\u4e00\u5c4f")
        }
        HLog.d(
            TAG,
            "getImageMinFullScreenWidthAndHeight2: " + builder + " finalWidth=" + realWidth + " finalHeight="
                    + realHeight
        )
        return intArrayOf(realWidth, realHeight)
    }
}
