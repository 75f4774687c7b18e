/*
 * Resource and app-info helpers that all work on the application context held in
 * BusinessApp.mContext.
 */
package com.xh.common.util

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.xh.common.base.BusinessApp

object Utils {

    @JvmStatic
    fun getContext(): Context = BusinessApp.mContext

    @JvmStatic
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(getContext(), id)

    /** The dimension in pixels. */
    @JvmStatic
    fun getDimension(@DimenRes id: Int): Int = getContext().resources.getDimension(id).toInt()

    @JvmStatic
    fun getAppVersionName(): String? = try {
        // Any exception, such as a package that cannot be found, gives null instead of failing.
        getContext().packageManager.getPackageInfo(getContext().packageName, 0).versionName
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun isListEmpty(list: Collection<*>?): Boolean = list.isNullOrEmpty()
}
