package com.xh.common.util

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import com.uilib.ondrawable.OneDrawable

/** Makes a button image with its pressed and disabled looks from one drawable (OneDrawable). */
object OneDrawableUnits {

    @JvmStatic
    fun getInstance() = this

    fun createDrawable(@DrawableRes id: Int): Drawable = OneDrawable.createBgDrawable(Utils.getContext(), id)
}
