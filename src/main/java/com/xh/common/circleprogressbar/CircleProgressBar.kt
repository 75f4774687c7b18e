/*
 * Draws a grey full ring, then a green arc for the share progress / max, starting at the top and
 * going clockwise. An optional label can be drawn in the centre. Every setter invalidates, so any
 * change redraws.
 */
package com.xh.common.circleprogressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring filled clockwise by progress / max, with the progress written in its centre (as the
 * progressFormatter gives it) when setSetCenterProText(true).
 */
class CircleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface ProgressFormatter {
        fun format(progress: Int, max: Int): CharSequence
    }

    var max = 100
        set(value) {
            field = value
            invalidate()
        }

    var progress = 0
        set(value) {
            field = value
            invalidate()
        }

    var progressFormatter: ProgressFormatter? = null

    private var centerText = false

    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val oval = RectF()

    fun setSetCenterProText(show: Boolean) {
        centerText = show
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is a tenth of the shorter side, and the oval is inset by one stroke. For
        // example, a 200×200 view gets a 20px stroke on an oval from 20 to 180.
        val stroke = minOf(width, height) / 10f
        ring.strokeWidth = stroke
        oval.set(stroke, stroke, width - stroke, height - stroke)
        ring.color = Color.LTGRAY
        canvas.drawArc(oval, 0f, 360f, false, ring)
        ring.color = Color.parseColor("#22A565")
        // The arc starts at -90°, which is 12 o'clock. Progress is clamped first: 25 of 100 sweeps
        // 90°, 150 sweeps a full 360° and -5 sweeps nothing. A max of 0 or less skips the arc and
        // so avoids dividing by zero.
        if (max > 0) canvas.drawArc(oval, -90f, 360f * progress.coerceIn(0, max) / max, false, ring)
        if (centerText) {
            text.textSize = height / 3f
            // Without a formatter the bare progress number is shown.
            val label = progressFormatter?.format(progress, max) ?: "$progress"
            // ascent is negative, so subtracting half of descent plus ascent centres the glyphs
            // vertically on the middle line.
            canvas.drawText(label.toString(), width / 2f, height / 2f - (text.descent() + text.ascent()) / 2, text)
        }
    }
}
