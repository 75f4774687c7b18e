package com.xh.common.util

import android.os.SystemClock

/** Swallows repeated clicks: a click within the interval after the last accepted one is caught. */
object QuickClickCheckHelper {

    private const val QUICK_INTERVAL = 500L
    private const val MIDDLE_INTERVAL = 1000L

    private var lastClickTime = 0L

    @JvmStatic
    fun getInstance(): QuickClickCheckHelper = this

    /** True (intercept) when the last accepted click was less than 500 ms ago. */
    fun interceptQuickClickEvent(): Boolean = intercept(QUICK_INTERVAL)

    /** True (intercept) when the last accepted click was less than 1000 ms ago. */
    fun interceptMiddleQuickClickEvent(): Boolean = intercept(MIDDLE_INTERVAL)

    private fun intercept(interval: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        // A click stamped after now (the clock started again, as in a new test run) holds nothing back.
        if (lastClickTime != 0L && now - lastClickTime in 0 until interval) {
            return true
        }
        lastClickTime = now
        return false
    }
}
