// Stand-in for the maker's xhcore library: dp to pixel conversion.
package com.xh.xhcore.common.util

import com.xh.xhcore.common.base.XhBaseApplication

object DensityUtil {

    @JvmStatic
    fun dp2px(dp: Float): Int =
        (dp * XhBaseApplication.mContext.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Int): Int = dp2px(dp.toFloat())
}
