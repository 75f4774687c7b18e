/*
 * Wraps a view's click listener with a time check based on SystemClock.elapsedRealtime.
 */
package com.xh.common.util

import android.os.SystemClock
import android.view.View

object ViewHelper {

    private const val SHAKE_INTERVAL = 500L

    /** Sets a click listener that ignores clicks within 500 ms of the last handled one. */
    @JvmStatic
    fun shakeClick(view: View?, onClick: () -> Unit) {
        // Each call keeps its own last-click time in the closure, so unlike QuickClickCheckHelper,
        // views do not block each other.
        var lastClick = 0L
        // A null view is ignored and no listener is set.
        view?.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (lastClick == 0L || now - lastClick >= SHAKE_INTERVAL) {
                lastClick = now
                onClick()
            }
        }
    }
}
