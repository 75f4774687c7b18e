// Stand-in for the maker's xhcore library: key-value settings in SharedPreferences.
package com.xh.xhcore.common.util

import android.content.Context
import android.content.SharedPreferences
import com.xh.xhcore.common.base.XhBaseApplication

object XHSPUtil {

    private fun prefs(): SharedPreferences =
        XhBaseApplication.mContext.getSharedPreferences("xh_sp", Context.MODE_PRIVATE)

    @JvmStatic
    fun put(key: String, value: Any) {
        val editor = prefs().edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @JvmStatic
    fun getBoolean(key: String): Boolean = prefs().getBoolean(key, false)
}
