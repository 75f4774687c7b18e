// Stand-in for the maker's handwriting library (com.zhitongyunle.xh_handwriting): reads a number of
// the stroke text's header.
package com.zhitongyunle.xh_handwriting.utils

object HandWritingCacheUtils {

    /** "800" or "800.5" as a Float; anything else gives 0. */
    @JvmStatic
    fun toInt(s: String): Float = s.trim().toFloatOrNull() ?: 0f
}
