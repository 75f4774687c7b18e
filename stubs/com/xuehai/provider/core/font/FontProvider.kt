// Stand-in for the platform's font provider: the platform's own typefaces are not installed
// here, so each font type maps to the closest system typeface.
package com.xuehai.provider.core.font

import android.graphics.Typeface

enum class FontType { DIN_BOLD, SANS_MEDIUM }

object FontProvider {

    @JvmStatic
    fun getTypeface(type: FontType): Typeface? = when (type) {
        FontType.DIN_BOLD -> Typeface.DEFAULT_BOLD
        FontType.SANS_MEDIUM -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }
}
