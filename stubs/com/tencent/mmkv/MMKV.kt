// Stand-in for Tencent MMKV (served, but its native library cannot load on the JVM): the called
// members over one SharedPreferences file per MMKV id.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun getStringSet(key: String, defaultValue: Set<String>?): MutableSet<String>? =
        prefs.getStringSet(key, null)?.toMutableSet() ?: defaultValue?.toMutableSet()

    fun putStringSet(key: String, value: Set<String>?): Boolean =
        prefs.edit().putStringSet(key, value).commit()

    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun putString(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun remove(key: String): Boolean = prefs.edit().remove(key).commit()

    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun initialize(context: Context): String {
            appContext = context.applicationContext ?: context
            return appContext.filesDir.absolutePath + "/mmkv"
        }

        // Called before initialize, this stub fails on the unset lateinit context with
        // UninitializedPropertyAccessException, whereas MMKV throws IllegalStateException.
        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV =
            MMKV(appContext.getSharedPreferences("mmkv_$mmapID", Context.MODE_PRIVATE))
    }
}
