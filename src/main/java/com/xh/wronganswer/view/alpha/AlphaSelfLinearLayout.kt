/*
 * Ties the layout's alpha to presses only while it is clickable, using PRESSED_ALPHA; only the
 * three-argument constructor exists.
 */
package com.xh.wronganswer.view.alpha

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A LinearLayout drawn half transparent while it is pressed itself: a press a parent passes down
 * to it while it is not clickable leaves it as it is.
 */
open class AlphaSelfLinearLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr) {

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // isClickable is read at each call, so a layout made clickable later dims from its next
        // press on.
        alpha = if (pressed && isClickable) PRESSED_ALPHA else 1f
    }
}
