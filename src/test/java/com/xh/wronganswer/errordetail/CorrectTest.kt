/*
 * Tests the correcting screen end to end under AppRunner: write opens a category, its first
 * question and then CorrectErrorDialogActivity, whose tool bar and boards view and popupList
 * reach. Saving uploads a board's getStrokes(true) as a file to the server's Files store and links
 * it on the topic (teacherPaintUrl for tea_handwriting, stuPaintUrl for stu_handwriting), and
 * ErrorDetailActivity's page then shows it. Saved text begins with a header before "&": the
 * board's width and height, then two numbers that here match the stroke's last point.
 */
package com.xh.wronganswer.errordetail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.xh.handwritingtool.bean.PenColorSelectBean
import com.xh.wronganswer.errordetail.adapter.ErrorDetailAdapter
import com.xh.wronganswer.errordetail.ui.CorrectErrorDialogActivity
import com.xh.wronganswer.errordetail.ui.ErrorDetailActivity
import com.xh.wronganswer.home.RoomFixtures
import com.xh.wronganswer.utils.HandwritingViewHelperTest.Companion.draw
import com.xh.wronganswer.utils.SimpleCommonUtils
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswermodule.R
import com.zhitongyunle.xh_handwriting.HandWritingView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Files

@RunWith(RobolectricTestRunner::class)
class CorrectTest {

    @Before
    fun setUp() {
        AppRunner.startServer()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    /**
     * last picks the view latest in the screen's order, so a dialog's or popup's view wins over an
     * activity's view with the same id.
     */
    private fun view(id: Int): View = AppRunner.views().last { it.id == id }

    private fun board(id: Int) = view(id) as HandWritingView

    /**
     * From the app's start, the first question of the first category, then its write button once the
     * picture shows (a second load of a picture joins one under way and does not learn its size).
     */
    private fun write(userId: Long) {
        QuestionFixtures.openCategory(userId)
        QuestionFixtures.tapQuestion(0)
        AppRunner.waitFor { AppRunner.top() is ErrorDetailActivity && QuestionFixtures.page().findViewById<View>(R.id.iv_student_error).height > 0 }
        QuestionFixtures.tapOnPage(R.id.btn_write_stroke)
        AppRunner.waitFor { AppRunner.top() is CorrectErrorDialogActivity && view(R.id.iv_student_error).height > 0 }
        // Lets work the dialog posts with delays of up to 600 ms run before any drawing.
        AppRunner.drive(600)
    }

    /** The list of the pop-up shown. */
    private fun popupList(id: Int): RecyclerView =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(id)

    private fun pick(listId: Int, position: Int) {
        popupList(listId).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // drive rather than a plain idle, so activities or services a choice starts are handled
        // too.
        AppRunner.drive()
    }

    @Test
    fun studentChoosesColourSizeLineAndShapeRubsOutAndClearsAll() {
        val roomId = RoomFixtures.room(2001)
        QuestionFixtures.topic(roomId, RoomFixtures.task(roomId), 2001)
        write(2001)
        val board = board(R.id.stu_handwriting)
        val pen = view(R.id.btn_hand_writing_tool_view_line_type)
        assertTrue(pen.isSelected)
        draw(board, 10f, 10f, 60f, 60f)
        // The student's default pen is a CURVE of width 2.5 in ff1749b3.
        assertTrue(board.getStrokes(false).startsWith("CURVE@2.5@ff1749b3@"))

        // The chosen pen's popup: line types, colours without red, sizes.
        QuestionFixtures.tap(R.id.btn_hand_writing_tool_view_line_type)
        @Suppress("UNCHECKED_CAST")
        val colours = (popupList(R.id.recycler_view_color_hand_writing_tool).adapter as BaseQuickAdapter<PenColorSelectBean, *>).data
        // The teacher's default colour is not offered to a student.
        assertFalse(colours.any { it.penColor == 0xffed2424.toInt() })
        pick(R.id.recycler_view_line_hand_writing_tool, 1)
        QuestionFixtures.tap(R.id.btn_hand_writing_tool_view_line_type)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<View>(R.id.btn_hand_writing_tool_pen_size_small4).performClick()
        AppRunner.drive()
        draw(board, 10f, 100f, 90f, 140f)
        // Line type 1 and size small4 give a straight line of width 9.0 through the drag's two
        // ends, added after "&".
        assertTrue(board.getStrokes(false).endsWith("&LINE@9.0@ff1749b3@10.0,100.0;90.0,140.0"))

        QuestionFixtures.tap(R.id.btn_hand_writing_tool_view_graph)
        pick(R.id.recycler_view_graph_hand_writing_tool, 5)
        assertTrue(view(R.id.btn_hand_writing_tool_view_graph).isSelected)
        draw(board, 100f, 20f, 150f, 80f)
        AppRunner.drive()
        // The rectangle takes the width and colour in use, 9.0 and ff1749b3, and the pen is
        // selected again after it.
        assertTrue(board.getStrokes(false).endsWith("&RECTANGLE@9.0@ff1749b3@100.0,20.0;150.0,80.0"))
        assertTrue(pen.isSelected)

        QuestionFixtures.tap(R.id.btn_hand_writing_tool_view_rubber)
        assertTrue(board.isRubber && view(R.id.btn_hand_writing_tool_view_rubber).isSelected)
        draw(board, 30f, 40f, 40f, 30f)
        // The drag from 30,40 to 40,30 crosses the first curve, 10,10 to 60,60, at 35,35 and
        // removes it.
        assertFalse(board.getStrokes(false).startsWith("CURVE"))
        QuestionFixtures.tap(R.id.btn_hand_writing_tool_view_rubber)
        QuestionFixtures.tap("清除全部笔迹")
        assertEquals("", board.getStrokes(true))
        // Clearing everything counts as a change, so saving stays possible.
        assertTrue(view(R.id.btn_save).isEnabled)
    }

    @Test
    fun teacherCorrectsAndTheStudentWritesEachSavedOnTheirLayer() {
        val roomId = RoomFixtures.room(2001)
        val taskId = RoomFixtures.task(roomId)
        val topic = QuestionFixtures.topic(roomId, taskId, 2001)
        val next = QuestionFixtures.topic(roomId, taskId, 2001)
        // The server store's Files part; counting before the steps shows exactly which uploads
        // they made.
        val files = AppRunner.server.store.part { Files() }.files
        val uploads = files.size
        // Reads the strokes, header included, of a board on the pager's page from that page's
        // fragment view.
        fun layer(id: Int, page: Int = 0) = ((AppRunner.top() as ErrorDetailActivity).mViewPager!!.adapter as ErrorDetailAdapter)
            .fragmentList[page].mRootView.findViewById<HandWritingView>(id).getStrokes(true)

        // Exit without saving changes nothing.
        write(1001)
        assertFalse(view(R.id.btn_save).isEnabled)
        draw(board(R.id.tea_handwriting), 20f, 20f, 80f, 60f)
        assertTrue(view(R.id.btn_save).isEnabled)
        QuestionFixtures.tap(R.id.btn_exit)
        assertTrue(AppRunner.top() is ErrorDetailActivity)
        // Exiting unsaved leaves the topic without a link, uploads no file and leaves the page's
        // layer empty.
        assertEquals("" to uploads, topic.teacherPaintUrl to files.size)
        assertEquals("", layer(R.id.tea_handwriting))

        // Saved: the file reaches the server, the question names it (opt 4) and its page shows it; the
        // next page, kept after a look at it, keeps its own.
        val pager = (AppRunner.top() as ErrorDetailActivity).mViewPager!!
        pager.currentItem = 1
        AppRunner.waitFor { QuestionFixtures.page().findViewById<View>(R.id.iv_student_error).height > 0 }
        pager.currentItem = 0
        QuestionFixtures.tapOnPage(R.id.btn_write_stroke)
        AppRunner.waitFor { AppRunner.top() is CorrectErrorDialogActivity && view(R.id.iv_student_error).height > 0 }
        draw(board(R.id.tea_handwriting), 20f, 20f, 80f, 60f)
        QuestionFixtures.tap(R.id.btn_save)
        AppRunner.waitFor { AppRunner.top() is ErrorDetailActivity && topic.teacherPaintUrl.isNotEmpty() }
        val corrected = String(files.values.last().bytes)
        // Header: the 320 by 160 board over the picture, then 80,60, the stroke's last point; the
        // curve has the teacher's default colour and width 2.5.
        assertEquals("320,160,80,60&CURVE@2.5@ffed2424@20.0,20.0;80.0,60.0", corrected)
        // The page's layer shows the saved text only once it has caught up, hence waitFor.
        AppRunner.waitFor { layer(R.id.tea_handwriting) == corrected }
        // The next topic keeps no link, and its kept page an empty layer.
        assertEquals("" to "", next.teacherPaintUrl to layer(R.id.tea_handwriting, 1))

        // The student writes on their own layer (opt 7).
        write(2001)
        draw(board(R.id.stu_handwriting), 30f, 90f, 70f, 120f)
        QuestionFixtures.tap(R.id.btn_save)
        AppRunner.waitFor { AppRunner.top() is ErrorDetailActivity && topic.stuPaintUrl.isNotEmpty() }
        val written = String(files.values.last().bytes)
        assertEquals("320,160,70,120&CURVE@2.5@ff1749b3@30.0,90.0;70.0,120.0", written)
        AppRunner.waitFor { layer(R.id.stu_handwriting) == written }
        // Two saves made two files; the exit at the start uploaded none.
        assertEquals(uploads + 2, files.size)
    }

    @Test
    fun strokesSavedOnAnotherBoardShowScaledAndAFileWithoutHeaderUnscaled() {
        val roomId = RoomFixtures.room(2001)
        val topic = QuestionFixtures.topic(roomId, RoomFixtures.task(roomId), 2001)
        // The teacher's strokes were written on a board 100 wide; the picture shows 320 wide here.
        val teacher = "100,150,50,140&LINE@3.0@ffed2424@10.0,10.0;50.0,140.0"
        topic.teacherPaintUrl = QuestionFixtures.file("t.txt", teacher.toByteArray())
        topic.stuPaintUrl = QuestionFixtures.file("s.txt", "LINE@3.0@ff1749b3@10.0,10.0;50.0,50.0".toByteArray())
        write(2001)
        // Drawn 3.2 times as large, they reach below the picture (160 high): pages are added so that
        // they show, and the student's own board grows with them. The student's file has no header:
        // its strokes are kept as written (scale 1), nothing divides by a width of 0.
        val tea = board(R.id.tea_handwriting)
        val own = board(R.id.stu_handwriting)
        AppRunner.waitFor { tea.getStrokes(false).isNotEmpty() && own.getStrokes(false).isNotEmpty() }
        AppRunner.drive(100)
        // The scale is 320/100 = 3.2: the stroke's last y, 140, lands at 448, below the picture's
        // 160, so the board grows to 480.
        assertEquals(listOf(320, 480), listOf(tea.width, tea.height))
        // getStrokes(true) gives back the text as loaded, unscaled and with its own header.
        assertEquals(teacher, tea.getStrokes(true))
        // Integer halves: were realHeight 1001, this would be 160 + 2 * 500 = 1160.
        val pages = 160 + 2 * (SimpleCommonUtils.realHeight / 2)
        // The headerless strokes keep their points and take the board's size as header, with 50,50
        // from the stroke's last point.
        assertEquals("320,$pages,50,50&LINE@3.0@ff1749b3@10.0,10.0;50.0,50.0", own.getStrokes(true))
    }
}
