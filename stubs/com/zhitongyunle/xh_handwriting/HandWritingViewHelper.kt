// Stand-in for the maker's handwriting library (com.zhitongyunle.xh_handwriting): the process-wide
// list of device models set as "special" (handwriting mode) by the tool bar's gesture switch.
package com.zhitongyunle.xh_handwriting

import android.os.Build

object HandWritingViewHelper {
    private val specialDevices = mutableSetOf<String>()

    @JvmStatic
    fun addSpecialDevice(model: String) {
        specialDevices.add(model)
    }

    @JvmStatic
    fun removeSpecialDevice(model: String) {
        specialDevices.remove(model)
    }

    /** Whether this device's model is in the list. */
    @JvmStatic
    fun isSpecialDevice(): Boolean = Build.MODEL in specialDevices
}
