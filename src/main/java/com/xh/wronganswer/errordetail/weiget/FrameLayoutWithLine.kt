/*
 * Draws thin horizontal lines across a FrameLayout, beneath its children. The first line sits at a
 * settable top offset, and the rest follow every half of SimpleCommonUtils.realHeight;
 * setHeadImageHeight moves the offset and triggers a redraw.
 */
package com.xh.wronganswer.errordetail.weiget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import com.xh.common.util.Utils
import com.xh.wronganswer.utils.SimpleCommonUtils
import com.xh.wronganswermodule.R

/**
 * 画分割线， 1像素
 */
internal class FrameLayoutWithLine : FrameLayout {
    private var mHeadImageHeight = 0
    private val strokeHeight = 1
    private val mOnePagePercentHeight = SimpleCommonUtils.realHeight / 2
    private val mPaint: Paint = Paint()

    constructor(context: Context) : this(context, null, 0) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = 1f
        mPaint.color = Utils.getColor(R.color.color_F2F2F2)
        // A ViewGroup skips onDraw by default, so without this no line would appear.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas?) {
        var w = width
        val h = height
        if (w > 0 && h > 0) {
            // Draws one line per whole spacing below the offset. Example: spacing 1000, height
            // 2600 and offset 300 give 2300 / 1000 = 2 lines, at y 300 and 1300. A height at or
            // below the offset draws none.
            val size = (h - mHeadImageHeight) / mOnePagePercentHeight

            for (index in 0 until size) {
                canvas!!.drawLine(
                    0.toFloat(),
                    (mHeadImageHeight + index * mOnePagePercentHeight).toFloat(),
                    (w * 2).toFloat(),
                    (mHeadImageHeight + index * mOnePagePercentHeight + strokeHeight).toFloat(),
                    mPaint
                )
            }
        }
        super.onDraw(canvas)
    }

    fun setHeadImageHeight(headImageHeight: Int) {
        mHeadImageHeight = headImageHeight
        invalidate()
    }


}
