/*
 * Tests HandWritingToolView wired to a HandWritingView in a bare Robolectric activity, without the
 * app: host builds both for a role, tap and pick drive the bar and its popups, and the board's
 * getStrokes text is checked. Strokes read as type@width@colour@points, several joined by "&";
 * draw takes x,y pairs, as the strokes it leaves show.
 */
package com.xh.handwritingtool

import android.app.Activity
import android.graphics.drawable.StateListDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManagerImpl
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.xh.handtoolview.R
import com.xh.handwritingtool.bean.InitialPenColor
import com.xh.handwritingtool.bean.PenColorSelectBean
import com.xh.handwritingtool.weiget.HandWritingToolView
import com.xh.handwritingtool.weiget.SelectorImageView
import com.xh.wronganswer.utils.HandwritingViewHelperTest.Companion.draw
import com.zhitongyunle.xh_handwriting.HandWritingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class HandWritingToolViewTest {

    private lateinit var activity: Activity
    private lateinit var bar: HandWritingToolView
    private lateinit var board: HandWritingView

    /** The tool bar over a drawing board, set up as the correcting screen does for the role. */
    private fun host(isTeacher: Boolean) {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // htv_has_clear_function goes in through a Robolectric attribute set, the way inflating a
        // layout would pass it.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.htv_has_clear_function, "true").build()
        bar = HandWritingToolView(activity, attrs)
        board = HandWritingView(activity, null)
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            addView(board, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        })
        bar.setRedColorIsShow(isTeacher)
        bar.setDefaultPenColor(if (isTeacher) InitialPenColor.RED else InitialPenColor.DARK_BLUE)
        bar.setHandWritingView(board)
        idle()
    }

    /**
     * The main looper runs posted work only when idled, so every click here is followed by this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tap(buttonId: Int) {
        bar.findViewById<View>(buttonId).performClick()
        idle()
    }

    private fun button(id: Int): View = bar.findViewById(id)

    /** The resource the tool button's top (or bottom) icon shows. */
    private fun icon(buttonId: Int, iconId: Int = R.id.hand_writing_tool_button_top_icon): Int {
        // current is the state drawable now shown, and createdFromResId gives the resource it came
        // from, comparable with R.drawable ids.
        val drawable = button(buttonId).findViewById<SelectorImageView>(iconId).drawable as StateListDrawable
        return shadowOf(drawable.current).createdFromResId
    }

    /** The last popup shown. */
    private fun popup(): View = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager as WindowManagerImpl).views.last()

    private fun popupList(id: Int): RecyclerView = popup().findViewById(id)

    private fun pick(list: RecyclerView, position: Int) {
        // The view holder exists only once the list is laid out; !! fails the test otherwise.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun colours(list: RecyclerView) =
        (list.adapter as BaseQuickAdapter<PenColorSelectBean, *>).data.map { it.penColor }

    @Test
    fun studentPenIsDarkBlueWithoutRedAndTakesLineTypeColourAndSize() {
        host(isTeacher = false)
        draw(board, 10f, 10f, 60f, 60f)
        // The student's default pen is a CURVE of width 2.5 in the DARK_BLUE colour host chose.
        assertTrue(board.getStrokes(false).startsWith("CURVE@2.5@ff1749b3@"))
        assertEquals(R.drawable.hand_writing_tool_head_pen_color_1749b3, icon(R.id.btn_hand_writing_tool_view_line_type))

        // A tap on the chosen pen opens its popup: line types, colours (no red), sizes.
        tap(R.id.btn_hand_writing_tool_view_line_type)
        val colourList = popupList(R.id.recycler_view_color_hand_writing_tool)
        // The teacher's default colour, seen in the other test, is not offered to a student;
        // green's index is found by value, not assumed.
        assertFalse(0xffed2424.toInt() in colours(colourList))
        assertTrue(0xfffa9d00.toInt() in colours(colourList))
        val green = colours(colourList).indexOf(0xff00733b.toInt())
        // Line type 1 is the straight line, as the stroke below shows; the pen button is tapped
        // again before each choice to show the popup anew.
        pick(popupList(R.id.recycler_view_line_hand_writing_tool), 1)
        tap(R.id.btn_hand_writing_tool_view_line_type)
        pick(popupList(R.id.recycler_view_color_hand_writing_tool), green)
        tap(R.id.btn_hand_writing_tool_view_line_type)
        // small4 gives the width 9.0 seen below.
        popup().findViewById<View>(R.id.btn_hand_writing_tool_pen_size_small4).performClick()
        idle()

        board.clear()
        draw(board, 10f, 10f, 30f, 80f, 60f, 60f)
        // A straight line keeps only the drag's ends: points 10,10; 30,80; 60,60 give
        // 10.0,10.0;60.0,60.0.
        assertEquals("LINE@9.0@ff00733b@10.0,10.0;60.0,60.0", board.getStrokes(false))
        assertEquals(R.drawable.hand_writing_tool_head_pen_color_00733b, icon(R.id.btn_hand_writing_tool_view_line_type))
        // The top icon follows the colour, the bottom one the line type in that colour.
        assertEquals(
            R.drawable.hand_writing_tool_head_pen_color_00733b_shizhixian,
            icon(R.id.btn_hand_writing_tool_view_line_type, R.id.hand_writing_tool_button_bottom_icon)
        )

        // The reused popup goes back to the smallest size's own arrangement (30dp for that button).
        tap(R.id.btn_hand_writing_tool_view_line_type)
        val small1 = popup().findViewById<View>(R.id.btn_hand_writing_tool_pen_size_small1)
        small1.performClick()
        idle()
        // The width in pixels is 30 times density, truncated; at density 1.0 that is 30.
        assertEquals((30 * activity.resources.displayMetrics.density).toInt(), small1.layoutParams.width)
    }

    @Test
    fun teacherPenIsRedAndDrawsShapesErasesAndClearsAll() {
        host(isTeacher = true)
        draw(board, 10f, 10f, 60f, 60f)
        // With RED as its default, the teacher's curve carries ffed2424, and the colour list
        // offers it.
        assertTrue(board.getStrokes(false).startsWith("CURVE@2.5@ffed2424@"))
        tap(R.id.btn_hand_writing_tool_view_line_type)
        assertTrue(0xffed2424.toInt() in colours(popupList(R.id.recycler_view_color_hand_writing_tool)))
        pick(popupList(R.id.recycler_view_line_hand_writing_tool), 0)

        // A shape is drawn once, then the pen is back.
        tap(R.id.btn_hand_writing_tool_view_graph)
        // Graph entry 5 is the rectangle, as its icon and stroke show.
        pick(popupList(R.id.recycler_view_graph_hand_writing_tool), 5)
        assertTrue(button(R.id.btn_hand_writing_tool_view_graph).isSelected)
        assertEquals(R.drawable.hand_writing_tool_head_tuxing_juxing, icon(R.id.btn_hand_writing_tool_view_graph))
        draw(board, 100f, 300f, 200f, 400f)
        idle()
        // The rectangle's points are the drag's corners 100,300 and 200,400, added after "&";
        // afterwards the pen button is selected again and the graph one is not.
        assertTrue(board.getStrokes(false).endsWith("&RECTANGLE@2.5@ffed2424@100.0,300.0;200.0,400.0"))
        assertTrue(button(R.id.btn_hand_writing_tool_view_line_type).isSelected)
        assertFalse(button(R.id.btn_hand_writing_tool_view_graph).isSelected)

        // The rubber takes away the curve it passes over.
        tap(R.id.btn_hand_writing_tool_view_rubber)
        assertTrue(board.isRubber)
        assertEquals(R.drawable.hand_writing_tool_head_rubber_select, icon(R.id.btn_hand_writing_tool_view_rubber))
        // The drag from 30,40 to 40,30 crosses the curve from 10,10 to 60,60 at 35,35, so only the
        // rectangle is left.
        draw(board, 30f, 40f, 40f, 30f)
        assertTrue(board.getStrokes(false).startsWith("RECTANGLE@"))

        // A second tap on the rubber offers to clear all; taking it clears the board.
        tap(R.id.btn_hand_writing_tool_view_rubber)
        val found = ArrayList<View>()
        popup().findViewsWithText(found, "清除全部笔迹", View.FIND_VIEWS_WITH_TEXT)
        // single() fails unless exactly one view in the popup shows that text; the check follows
        // without idle, so the clearing happens inside the click.
        found.single().performClick()
        // Even with its header flag set, an empty board gives the empty string.
        assertEquals("", board.getStrokes(true))
    }
}
