/*
 * Checks HandwritingViewHelper against real HandWritingView boards under Robolectric, feeding them
 * synthetic touches. The helper's header parsing, reach reading and rebuilding must agree with the
 * text that getStrokes writes. A board shown at scale offset 2 must keep both restored and newly
 * drawn strokes in the original 800 by 600 coordinates.
 */
package com.xh.wronganswer.utils

import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.zhitongyunle.xh_handwriting.DrawType
import com.zhitongyunle.xh_handwriting.HandWritingView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HandwritingViewHelperTest {

    @Test
    fun strokesWrittenByOneBoardAreReadBackByAnother() {
        val context = RuntimeEnvironment.getApplication()
        val board = HandWritingView(context, 800, 600)
        board.setPenColor(Color.RED)
        board.setPaintSizeThreshold(5f)
        draw(board, 10f, 20f, 30f, 40f, 50f, 300f)
        board.setDrawType(DrawType.CIRCLE)
        draw(board, 100f, 100f, 400f, 500f)
        val strokes = board.getStrokes(true)
        // The header: the board's size, then how far right and down the strokes reach.
        assertEquals(
            mapOf("width" to 800, "height" to 600, "stroke_width" to 400, "stroke_height" to 500),
            HandwritingViewHelper.getWidthAndHeight(strokes)
        )
        // 400 and 500 are the circle's far corner. The first stroke reaches only x 50 and y 300,
        // so the circle sets the stroke reach.
        assertArrayEquals(intArrayOf(400, 500), HandwritingViewHelper.getStrokesWidthAndHeight(strokes))
        assertEquals(strokes, HandwritingViewHelper.getHandWriteViewByStroke(context, strokes)!!.getStrokes(true))
        // Shown twice as large, the same strokes come back, and a touch there is kept at half size.
        val large = HandWritingView(context, 1600, 1200)
        large.setStrokesScaleOffset(2f)
        large.restoreToImage(strokes)
        assertEquals(strokes, large.getStrokes(true))
        large.setDrawType(DrawType.LINE)
        draw(large, 200f, 200f, 1000f, 1400f)
        // The line ends at (1000,1400) on the doubled board, which halves to (500,700). That is
        // past the earlier 400,500, so the header's reach grows to 500,700 while the board size
        // stays 800,600.
        assertEquals("800,600,500,700", large.getStrokes(true).substringBefore("&"))
    }

    @Test
    fun strokeTextWithoutAValidHeaderGivesNoWidthToDivideBy() {
        assertNull(HandwritingViewHelper.getWidthAndHeight2("CURVE@2.5@ffed2424@1.0,2.0"))
        // A header of 0,0 counts the same as no header and gives null, since a zero width would be
        // the divisor.
        assertNull(HandwritingViewHelper.getWidthAndHeight2("0,0,1,2&CURVE@2.5@ffed2424@1.0,2.0"))
        assertArrayEquals(intArrayOf(800, 600), HandwritingViewHelper.getWidthAndHeight2("800,600,1,2&CURVE@2.5@ffed2424@1.0,2.0"))
    }

    companion object {
        /** A touch pressed at the first point, moved through the others and lifted at the last. */
        fun draw(view: View, vararg xy: Float) {
            val time = SystemClock.uptimeMillis()
            for (i in xy.indices step 2) {
                val action = when (i) {
                    0 -> MotionEvent.ACTION_DOWN
                    // With a single pair, i is only 0, so the touch is pressed and never lifted.
                    xy.size - 2 -> MotionEvent.ACTION_UP
                    else -> MotionEvent.ACTION_MOVE
                }
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, xy[i], xy[i + 1], 0))
            }
        }
    }
}
