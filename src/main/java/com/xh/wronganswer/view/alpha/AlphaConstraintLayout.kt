/*
 * Sets the layout's alpha on every change of its pressed state: PRESSED_ALPHA while pressed, 1f
 * otherwise.
 */
package com.xh.wronganswer.view.alpha

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A ConstraintLayout drawn half transparent while pressed.
 */
open class AlphaConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Each change overwrites alpha, so an alpha set on this layout elsewhere lasts only until
        // the next press or release.
        alpha = if (pressed) PRESSED_ALPHA else 1f
    }
}
