/*
 * Builds a StateListDrawable from one drawable resource, loaded twice through the application
 * context from Utils: once translucent for the pressed state, once unchanged.
 */
package com.xh.common.util

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** Makes a button's drawable with its pressed state from one image. */
object OneDrawableUnits {

    /**
     * 128 of 255, about half opacity.
     */
    private const val PRESSED_ALPHA = 128

    @JvmStatic
    fun getInstance(): OneDrawableUnits = this

    /** The image [id], drawn at half opacity while pressed. */
    fun createDrawable(@DrawableRes id: Int): Drawable {
        val context = Utils.getContext()
        // mutate gives the pressed copy its own state, so setting its alpha does not fade other
        // drawables loaded from the same resource, including the normal one below.
        val pressed = ContextCompat.getDrawable(context, id)!!.mutate().apply { alpha = PRESSED_ALPHA }
        return StateListDrawable().apply {
            // States are matched in the order they were added. The pressed entry must come before
            // the empty set, which matches every state.
            addState(intArrayOf(android.R.attr.state_pressed), pressed)
            addState(intArrayOf(), ContextCompat.getDrawable(context, id)!!)
        }
    }
}
