// Stand-in for the OneDrawable library (no registry serves this package): one drawable made into
// a state list whose pressed and disabled states are the same picture, fainter.
package com.uilib.ondrawable

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object OneDrawable {

    @JvmStatic
    fun createBgDrawable(context: Context, @DrawableRes res: Int): Drawable {
        fun faded(alpha: Int) = ContextCompat.getDrawable(context, res)!!.mutate().also { it.alpha = alpha }
        return StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), faded(77))
            addState(intArrayOf(android.R.attr.state_pressed), faded(178))
            addState(intArrayOf(), ContextCompat.getDrawable(context, res)!!)
        }
    }
}
