/*
 * Extends the handwriting view so that each change in layout size resets the inherited stroke
 * threshold to half the view's area in pixels.
 */
package com.xh.handwritingtool.handwritingview

import android.content.Context
import android.util.AttributeSet

/**
 * 手写控件
 *
 */
class SmartHandWritingView : HandWritingViewWithListener {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        //监听宽高改变
        this.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val newWidth = right - left
            val newHeight = bottom - top
            val oldWidth = oldRight - oldLeft
            val oldHeight = oldBottom - oldTop
            // Layout passes that keep the same width and height leave the threshold untouched.
            if (newWidth != oldWidth || newHeight != oldHeight) {
                // For example, 800 × 600 gives 240000. A zero or negative result skips the update
                // and keeps the previous threshold.
                val maxWriteSize = newWidth * newHeight / 2
                if (maxWriteSize > 0) {
                    //限制最大的的笔画长度
                    strokesThreshold = maxWriteSize
                }
            }
        }
    }

}
