/*
 * Builds a StateListDrawable from one resource, using two separately loaded drawable instances.
 */
package com.xh.handwritingtool.uils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Press feedback for the tool bar's images: a drawable that shows at pressAlpha while pressed or
 * disabled.
 */
class SelectorViewUtil private constructor() {

    companion object {
        private val INSTANCE = SelectorViewUtil()

        @JvmStatic
        fun getInstance(): SelectorViewUtil = INSTANCE
    }

    fun createDrawable(context: Context, @DrawableRes resId: Int, pressAlpha: Float): Drawable? {
        val normal = ContextCompat.getDrawable(context, resId) ?: return null
        // A second load plus mutate keeps the alpha change off the normal drawable, which could
        // otherwise share its constant state.
        val faded = ContextCompat.getDrawable(context, resId)!!.mutate()
        // A pressAlpha of 0.4 gives alpha 102 (0.4 × 255, truncated).
        faded.alpha = (pressAlpha * 255).toInt()
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), faded)
            addState(intArrayOf(-android.R.attr.state_enabled), faded)
            // The empty state set matches any state, and StateListDrawable picks the first
            // matching entry, so this entry must be added last.
            addState(intArrayOf(), normal)
        }
    }
}
