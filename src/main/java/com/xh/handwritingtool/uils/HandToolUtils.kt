/*
 * Provides stateless resource look-ups. getDimension truncates toward zero, so a dimension of 10.7
 * px yields 10 rather than 11.
 */
package com.xh.handwritingtool.uils

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

/** Colour and dimension look-ups of the tool bar. */
object HandToolUtils {

    /**
     * Returns a packed ARGB value; on newer platforms ContextCompat resolves it against the
     * context's theme.
     */
    @JvmStatic
    fun getColor(context: Context, @ColorRes resId: Int): Int = ContextCompat.getColor(context, resId)

    /** The dimension in whole pixels. */
    @JvmStatic
    fun getDimension(context: Context, @DimenRes resId: Int): Int = context.resources.getDimension(resId).toInt()
}
