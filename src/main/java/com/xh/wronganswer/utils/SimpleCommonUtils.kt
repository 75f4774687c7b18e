/*
 * Reports screen size in pixels, with the full-display sides read through the app-wide context
 * from Utils and sorted so orientation does not matter.
 */
package com.xh.wronganswer.utils

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

import com.xh.common.util.Utils

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

object SimpleCommonUtils {
    private val TAG = "SimpleCommonUtils"

    // Longer side of the physical screen, regardless of orientation
    val realHeight: Int
        get() {
            val metrics = displayMetrics
            // For a landscape 2340x1080 display this returns 2340.
            return metrics.heightPixels.coerceAtLeast(metrics.widthPixels)
        }

    // Shorter side of the physical screen, regardless of orientation
    val realWidth: Int
        get() {
            val metrics = displayMetrics
            return metrics.heightPixels.coerceAtMost(metrics.widthPixels)
        }

    /**
     * Built fresh on every access, so rotation is always reflected.
     */
    private val displayMetrics: DisplayMetrics
        private get() {
            val wm = Utils.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val metrics = DisplayMetrics()
            // getRealMetrics needs API 17; the getMetrics fallback can leave out system decoration
            // areas.
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(metrics)
            } else {
                display.getMetrics(metrics)
            }
            return metrics
        }

    fun getScreenMetrics(context: Context): Point {
        // Follows the passed context's current orientation, unsorted.
        val metrics = context.resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        return Point(width, height)
    }
}
