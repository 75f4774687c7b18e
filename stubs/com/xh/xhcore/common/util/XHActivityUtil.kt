// Stand-in for the maker's xhcore library: activity start helper.
package com.xh.xhcore.common.util

import android.app.Activity
import android.content.Intent

object XHActivityUtil {

    /** Starts [cls] for a result with the given intent and its extras. */
    @JvmStatic
    fun startActivityForResult(activity: Activity, cls: Class<*>, intent: Intent, requestCode: Int) {
        intent.setClass(activity, cls)
        activity.startActivityForResult(intent, requestCode)
    }
}
