/*
 * Writes info lines to the Android log, with a null message logged as "null".
 */
package com.xh.common.log

/** Info log to android.util.Log. */
object Log {

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        android.util.Log.i(tag, msg ?: "null")
    }
}
