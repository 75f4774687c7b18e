// Stand-in for the platform's font provider: the platform's fonts are not on this machine, so each
// font type answers the matching system typeface.
package com.xuehai.provider.core.font

import android.graphics.Typeface

enum class FontType(internal val typeface: Typeface) {
    SANS_MEDIUM(Typeface.create("sans-serif-medium", Typeface.NORMAL))
}

object FontProvider {

    @JvmStatic
    fun getTypeface(type: FontType): Typeface? = type.typeface
}
