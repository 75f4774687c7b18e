/*
 * Reads the header of a stroke string: the text before its first "&", split on commas into either
 * two values (width, height) or four (width, height, stroke width, stroke height). It uses this
 * header to build a HandWritingView or to work out scale factors between the recorded size and a
 * target size. Header parsing yields null or zeros when the input is empty, has no "&", or has
 * another field count. The scale helpers share getWidthAndHeight2, so each returns scale 1 when
 * the header gives no width.
 */
package com.xh.wronganswer.utils

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import com.xh.common.log.HLog
import com.xh.common.log.LLog
import com.zhitongyunle.xh_handwriting.HandWritingView
import com.zhitongyunle.xh_handwriting.utils.HandWritingCacheUtils
import kotlin.math.roundToInt

class HandwritingViewHelper {

    companion object {
        const val STROKE_VERSION = "1.0"
        private val TAG = "HandwritingViewHelper"
        /**
         * Returns a map with keys width and height, plus stroke_width and stroke_height when there
         * are four fields. It returns null for empty input, no "&", or a field count other than 2
         * or 4.
         */
        fun getWidthAndHeight(strokes: String): Map<String, Int>? {
            if (TextUtils.isEmpty(strokes)) {
                HLog.d(TAG, "strokes is null")
                return null
            }
            var widthAndHeightMap: MutableMap<String, Int>? = null
            val andIndex = strokes.indexOf("&")
            if (andIndex != -1) {
                val str = strokes.substring(0, andIndex)
                val fields = str.split(",".toRegex()).toTypedArray()
                if (fields.size == 2 || fields.size == 4) {
                    widthAndHeightMap = HashMap()
                    widthAndHeightMap["width"] = Math.round(HandWritingCacheUtils.toInt(fields[0]))
                    widthAndHeightMap["height"] = Math.round(HandWritingCacheUtils.toInt(fields[1]))
                    if (fields.size == 4) {
                        widthAndHeightMap["stroke_width"] = Math.round(HandWritingCacheUtils.toInt(fields[2]))
                        widthAndHeightMap["stroke_height"] = Math.round(HandWritingCacheUtils.toInt(fields[3]))
                    }
                }
            }
            return widthAndHeightMap
        }

        /**
         * Returns null when the header is missing or its width or height is 0. Otherwise the view
         * is sized to the header, the strokes are restored into it at scale offset 1, and it is
         * then switched to writing.
         */
        fun getHandWriteViewByStroke(context: Context?, strokes: String): HandWritingView? {
            val widthAndHeight = getWidthAndHeight(strokes)
            if (widthAndHeight == null) {
                return null
            }
            var htmlHandwritingView: HandWritingView? = null
            val htmlWidth = widthAndHeight["width"]
            val htmlHeight = widthAndHeight["height"]
            if (htmlWidth != null && htmlWidth != 0 && htmlHeight != null && htmlHeight != 0) {
                htmlHandwritingView = HandWritingView(context, htmlWidth, htmlHeight)
                htmlHandwritingView.setStrokesScaleOffset(1.0f)
                htmlHandwritingView.restoreToImage(strokes)
                htmlHandwritingView.setToWriting()
            }
            return htmlHandwritingView
        }

        /**
         * Returns null for empty input and when there is no header with a width (callers divide
         * by it). Only the first two fields are read.
         */
        fun getWidthAndHeight2(strokes: String): IntArray? {
            if (TextUtils.isEmpty(strokes)) {
                HLog.d(TAG, "strokes is null")
                return null
            }
            // Both entries stay 0 unless the header parses. A zero height is still returned when
            // the width is set.
            val widthAndHeight = IntArray(2)
            val andIndex = strokes.indexOf("&")
            if (andIndex != -1) {
                val str = strokes.substring(0, andIndex)
                val fields = str.split(",".toRegex()).toTypedArray()
                if (fields.size == 2 || fields.size == 4) {
                    widthAndHeight[0] = Math.round(HandWritingCacheUtils.toInt(fields[0]))
                    widthAndHeight[1] = Math.round(HandWritingCacheUtils.toInt(fields[1]))
                }
            }
            return if (widthAndHeight[0] != 0) widthAndHeight else null
        }

        /**
         * With four fields this gives the strokes' width and height: "800,600,400,300&" gives {400, 300}.
         */
        fun getStrokesWidthAndHeight(strokes: String): IntArray? {
            if (TextUtils.isEmpty(strokes)) {
                HLog.d(TAG, "strokes is null")
                return null
            }
            //获取画笔宽高
            val arr = IntArray(2)
            // Unlike getWidthAndHeight2, this returns {0, 0} rather than null when no header
            // parses. With two fields it falls back to the overall width and height.
            val andIndex = strokes.indexOf("&")
            if (andIndex != -1) {
                val str = strokes.substring(0, andIndex)
                val fields = str.split(",".toRegex()).toTypedArray()
                if (fields.size == 2) {
                    arr[0] = HandWritingCacheUtils.toInt(fields[0]).roundToInt()
                    arr[1] = HandWritingCacheUtils.toInt(fields[1]).roundToInt()
                } else if (fields.size == 4) {
                    arr[0] = HandWritingCacheUtils.toInt(fields[2]).roundToInt()
                    arr[1] = HandWritingCacheUtils.toInt(fields[3]).roundToInt()
                }
            }
            return arr
        }

        /**
         * 图片可以缩放大小
         *
         * @param strokes
         * @param imageWidth
         * @param imageHeight
         */
        fun calculateScaleWidthSize(strokes: String, imageWidth: Int, imageHeight: Int): Float {
            LLog.d(TAG, "calculateScaleWidthSize: " + "strokes=" + strokes)
            // Takes the smaller of the width and height ratios so both fit. A header of 800 by 600
            // with a 400 x 450 image gives 0.5 and 0.75, so 0.5. A zero header height is replaced
            // by imageHeight, which makes that ratio 1.
            var scaleWidthSize = 1f
            val remarkWidthAndHeight = getWidthAndHeight2(strokes)
            if (remarkWidthAndHeight != null) {
                if (remarkWidthAndHeight[0] == 0) {
                    remarkWidthAndHeight[0] = imageWidth
                }
                if (remarkWidthAndHeight[1] == 0) {
                    remarkWidthAndHeight[1] = imageHeight
                }
                HLog.d(TAG, "calculateScaleWidthSize: " + "imageWidth=" + imageWidth + " imageHeight=" + imageHeight)
                HLog.d(TAG, "calculateScaleWidthSize: " + "remarkWidthAndHeight[0]=" + remarkWidthAndHeight[0] + " remarkWidthAndHeight[1]=" + remarkWidthAndHeight[1])
                scaleWidthSize = imageWidth.toFloat() * 1.0f / remarkWidthAndHeight[0]
                val scaleHeightSize = imageHeight.toFloat() * 1.0f / remarkWidthAndHeight[1]
                HLog.d(TAG, "initScaleWidthSize: " + "scaleWidthSize=" + scaleWidthSize + " scaleHeightSize=" + scaleHeightSize)
                scaleWidthSize = scaleWidthSize.coerceAtMost(scaleHeightSize)
            }
            return scaleWidthSize
        }

        /**
         * Width ratio only: a header width of 800 and handwritingWidth 1200 give 1.5, and no
         * header gives 1.
         */
        fun calculateScaleWidthSize(strokes: String, handwritingWidth: Int): Float {
            LLog.d(TAG, "calculateScaleWidthSize: " + "strokes=" + strokes)
            var scaleWidthSize = 1f
            val remarkWidthAndHeight = getWidthAndHeight2(strokes)
            if (remarkWidthAndHeight != null) {
                if (remarkWidthAndHeight[0] == 0) {
                    remarkWidthAndHeight[0] = handwritingWidth
                }
                scaleWidthSize = handwritingWidth.toFloat() * 1.0f / remarkWidthAndHeight[0]
                HLog.d(TAG, "calculateScaleWidthSize: " + "handwritingWidth=" + handwritingWidth + " scaleWidthSize=" + scaleWidthSize)
            }
            return scaleWidthSize
        }

        /**
         * Returns the new size and the scale. A header of 800 by 600 with width 400 gives scale
         * 0.5 and size {400, 300}, with the height truncated by toInt. Without a header it returns
         * {0, 0} and 1.
         */
        fun calculateScaleWidthSize2(strokes: String, newHandwritingWidth: Int): Pair<IntArray, Float> {
            LLog.d(TAG, "calculateScaleWidthSize: " + "strokes=" + strokes)
            var scaleWidthSize = 1f
            var remarkWidthAndHeight = getWidthAndHeight2(strokes)
            if (remarkWidthAndHeight != null) {
                val remarkWidth = if (remarkWidthAndHeight[0] == 0) {
                    newHandwritingWidth
                } else {
                    remarkWidthAndHeight[0]
                }
                val remarkHeight = remarkWidthAndHeight[1]
                scaleWidthSize = newHandwritingWidth.toFloat() * 1.0f / remarkWidth

                return Pair(intArrayOf(newHandwritingWidth, (remarkHeight * scaleWidthSize).toInt()), scaleWidthSize)
            }

            return Pair(intArrayOf(0, 0), scaleWidthSize)

        }

    }

    fun getPaintSizeThreshold(strokes: String): Float {
        var index1: Int
        var index2: Int
        if (!TextUtils.isEmpty(strokes)) {
            if (strokes.indexOf("@").also { index1 = it } != -1) {
                if (strokes.indexOf("@", index1 + 1).also { index2 = it } != -1) {
                    return try {
                        val str = strokes.substring(index1 + 1, index2)
                        str.toFloat()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -1f
                    }
                }
            }
        }
        return -1f
    }

}
