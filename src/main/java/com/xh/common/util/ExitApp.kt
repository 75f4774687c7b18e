/*
 * Closes the app's UI by asking AppManager to finish every activity it tracks.
 */
package com.xh.common.util

import com.xh.common.base.AppManager

object ExitApp {

    /** Finishes every activity of the app. */
    @JvmStatic
    fun exitApp() {
        AppManager.getAppManager().finishAllActivity()
    }
}
