// Stand-in for com.jaeger.recyclerviewdivider (not served by a registry): a line of a colour and
// size between the rows of a vertical list (or the columns of a horizontal one).
package com.jaeger.recyclerviewdivider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewDivider private constructor(private val vertical: Boolean, private val size: Int, color: Int) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) return
        if (vertical) outRect.top = size else outRect.left = size
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 1 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (vertical) {
                c.drawRect(child.left.toFloat(), (child.top - size).toFloat(), child.right.toFloat(), child.top.toFloat(), paint)
            } else {
                c.drawRect((child.left - size).toFloat(), child.top.toFloat(), child.left.toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }

    class Builder(private val context: Context) {
        private var orientation = LinearLayoutManager.VERTICAL
        private var color = 0
        private var size = 1f

        fun setOrientation(orientation: Int) = apply { this.orientation = orientation }

        /** Where lines go; only lines between items are drawn here. */
        fun setStyle(style: Int) = this

        fun setColorRes(@ColorRes res: Int) = apply { color = ContextCompat.getColor(context, res) }

        /** The line's thickness in pixels. */
        fun setSize(size: Float) = apply { this.size = size }

        fun build() = RecyclerViewDivider(orientation == LinearLayoutManager.VERTICAL, size.toInt().coerceAtLeast(1), color)
    }
}
