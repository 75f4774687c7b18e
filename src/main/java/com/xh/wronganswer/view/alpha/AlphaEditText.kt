/*
 * Ties the field's alpha to its pressed state through setPressed, using the shared PRESSED_ALPHA.
 */
package com.xh.wronganswer.view.alpha

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText drawn half transparent while pressed.
 */
class AlphaEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Releasing always sets 1f, whatever alpha the field had before the press.
        alpha = if (pressed) PRESSED_ALPHA else 1f
    }
}
