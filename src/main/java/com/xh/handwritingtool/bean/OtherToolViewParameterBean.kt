/*
 * Describes a button whose toolType and drawableRes are fixed, while isSelect and isClickEnable
 * change; taps start enabled.
 */
package com.xh.handwritingtool.bean

/**
 * An "other tool" button: type (1 scratch paper, 2 screenshot, 3 photo, 4 micro record, 5 cover),
 * selected state, icon, and whether it takes taps.
 */
class OtherToolViewParameterBean(val toolType: Int, var isSelect: Boolean, val drawableRes: Int) {
    var isClickEnable = true
}
