/*
 * Runs blocks on the main looper through one Handler, created on first use.
 */
package com.xh.common.util

import android.os.Handler
import android.os.Looper

/** Runs code on the main thread. */
object ViewHandler {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs [block] now when called on the main thread, else posts it there. */
    @JvmStatic
    fun runOnMain(block: () -> Unit) {
        // On the main thread the block finishes before runOnMain returns. Elsewhere it runs later,
        // so the caller must not expect its effects right away.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post { block() }
        }
    }
}
