/*
 * Declares an open PopupWindow subclass exposing two platform constructors: one from a context,
 * one from a content view and a size.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.view.View
import android.widget.PopupWindow

/**
 * The tool bar's popups (pen, shape, clear all).
 */
open class BasePopupWindow : PopupWindow {

    constructor(context: Context?) : super(context)

    constructor(contentView: View, width: Int, height: Int) : super(contentView, width, height)
}
