// Stand-in for the maker's xhcore library: debug log to android.util.Log.
package com.xh.xhcore.common.util

import android.util.Log

object XHLog {

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg ?: "null")
    }
}
