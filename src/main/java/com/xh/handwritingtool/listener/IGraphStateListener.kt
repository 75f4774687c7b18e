/*
 * Declares two callbacks: the picked shape type, and whether the popup is now showing.
 */
package com.xh.handwritingtool.listener

import com.zhitongyunle.xh_handwriting.DrawType

/**
 * Choices made in the shape popup.
 */
interface IGraphStateListener {
    fun onGraphDrawTypeSelected(selectedGraphType: DrawType)
    fun onGraphPopupWindowShowStateChange(isShow: Boolean)
}
