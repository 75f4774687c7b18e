/*
 * Writes debug lines to the Android log, with a null message logged as "null".
 */
package com.xh.common.log

/** Debug log to android.util.Log. */
object HLog {

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        android.util.Log.d(tag, msg ?: "null")
    }
}
