/*
 * Provides a bitmap helper; filter=true makes the scaling bilinear, so the result is smoother than
 * nearest-neighbour.
 */
package com.xh.wronganswer.errordetail.utils

import android.graphics.Bitmap

object ImageUtils {

    /** [src] scaled (filtered) to newWidth x newHeight. */
    fun scale(src: Bitmap, newWidth: Int, newHeight: Int): Bitmap = Bitmap.createScaledBitmap(src, newWidth, newHeight, true)
}
