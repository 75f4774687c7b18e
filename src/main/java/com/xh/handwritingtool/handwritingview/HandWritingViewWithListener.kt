/*
 * Sets up the inherited handwriting view so that touch input draws, marks stay hidden and the base
 * eraser is used. It also caps the stroke scale offset before passing it to the parent.
 */
package com.xh.handwritingtool.handwritingview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.xh.player.widget.MakerHandWritingView
import kotlin.math.min

/**
 * 手写控件
 *
 */
open class HandWritingViewWithListener : MakerHandWritingView {
    private val TAG: String = "HandWritingViewWithListener"

    constructor(context: Context) : this(context, null)
    /**
     * Both shorter constructors delegate here, so every instance gets these drawing settings.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        touchEnable = true
        canDraw = true
        isMarkVisible = false
        isHidePenMark = true
        setUseOriginRubber(true)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Values above 2.0 are clamped: 3.5 becomes 2.0, while 1.2 passes through. There is no lower
     * bound.
     */
    override fun setStrokesScaleOffset(strokesScaleOffset: Float) {
        // 缩放偏移最大为 2.0
        var newStrokesScaleOffset = min(strokesScaleOffset, 2.0f)
        Log.d(TAG, "setStrokesScaleOffset: old=$strokesScaleOffset,new=$newStrokesScaleOffset")
        super.setStrokesScaleOffset(newStrokesScaleOffset)
    }
}
