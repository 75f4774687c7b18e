/*
 * Draws row separators in a RecyclerView: getItemOffsets reserves the space below each row and
 * onDraw paints into it.
 */
package com.xh.wronganswer.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A line of [height] px in [color] under every row of a vertical list but the last.
 */
class SimpleDivider(private val height: Int = 1, color: Int = 0xFFE5E5E5.toInt()) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // For example, with 5 items, positions 0 to 3 get height px below them and position 4 gets
        // none.
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) outRect.bottom = height
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) >= state.itemCount - 1) continue
            val top = child.bottom.toFloat()
            // The line spans the list's width minus its side padding and starts at the row's
            // bottom, inside the reserved gap.
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + height, paint)
        }
    }
}
