/*
 * Declares four callbacks, one per pen popup choice: line type, colour value, size, and whether
 * the popup is showing.
 */
package com.xh.handwritingtool.listener

import com.zhitongyunle.xh_handwriting.DrawType

/**
 * Choices made in the pen popup.
 */
interface ILineStateListener {
    fun onPenDrawTypeSelected(selectedPenType: DrawType)
    fun onPenColorSelected(selectedPenColor: Int)
    fun onPenSizeSelected(selectedPenSize: Float)
    fun onPenPopupWindowShowStateChange(isShow: Boolean)
}
