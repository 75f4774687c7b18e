/*
 * Funnels every toast through show, which drops null or empty text. The toast is then built and
 * shown through ViewHandler on the main thread, using the application context.
 */
package com.xh.common.util

import android.view.Gravity
import android.widget.Toast

/** Toasts from any thread; they are shown on the main thread. Empty texts show nothing. */
object ToastUtils {

    @JvmStatic
    fun showShort(text: CharSequence?) {
        show(text, Toast.LENGTH_SHORT, null)
    }

    @JvmStatic
    fun showLongSafe(text: CharSequence?) {
        show(text, Toast.LENGTH_LONG, null)
    }

    @JvmStatic
    fun showBottomShort(text: CharSequence?) {
        show(text, Toast.LENGTH_SHORT, Gravity.BOTTOM)
    }

    private fun show(text: CharSequence?, duration: Int, gravity: Int?) {
        if (text.isNullOrEmpty()) return
        // Toast.makeText needs a looper thread, so creating and showing both happen inside the
        // main-thread block.
        ViewHandler.runOnMain {
            val toast = Toast.makeText(Utils.getContext(), text, duration)
            if (gravity != null) {
                // Bottom gravity is combined with horizontal centring and zero offsets, so the
                // toast sits at the bottom centre.
                toast.setGravity(gravity or Gravity.CENTER_HORIZONTAL, 0, 0)
            }
            toast.show()
        }
    }
}
