// Stand-in for the maker's xhcore library: facts about the running app.
package com.xh.xhcore.common.util

import com.xh.xhcore.common.base.XhBaseApplication

object XHAppUtil {

    @JvmStatic
    fun getPackageName(): String = XhBaseApplication.mContext.packageName

    @JvmStatic
    fun getVersionName(): String? {
        val context = XhBaseApplication.mContext
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
    }
}
