/*
 * Ties the text view's alpha to its pressed state, and declares PRESSED_ALPHA, the one dimmed
 * value every alpha view in this package uses.
 */
package com.xh.wronganswer.view.alpha

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView drawn half transparent while pressed.
 */
class AlphaTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Releasing restores full opacity 1f, so an alpha set on the view is lost at the next
        // press change.
        alpha = if (pressed) PRESSED_ALPHA else 1f
    }
}

/** The alpha of a pressed alpha view. */
internal const val PRESSED_ALPHA = 0.5f
