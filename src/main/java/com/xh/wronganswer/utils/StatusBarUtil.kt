/*
 * Pushes a view down by the status bar's height.
 */
package com.xh.wronganswer.utils

import android.view.View
import android.view.ViewGroup

object StatusBarUtil {

    /**
     * Adds the status bar's height to the view's top margin, so a page drawn under the status bar
     * keeps its head visible.
     */
    @JvmStatic
    fun <T : View?> setMarginWithStatusBarView(view: T) {
        view ?: return
        val resources = view.resources
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // The platform dimen is looked up by name; if it is absent, the margin is unchanged.
        val height = if (id > 0) resources.getDimensionPixelSize(id) else 0
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // Adds to the existing margin, so each call shifts the view down again.
            it.topMargin += height
            view.layoutParams = it
        }
    }
}
