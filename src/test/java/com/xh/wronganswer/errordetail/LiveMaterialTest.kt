/*
 * Robolectric tests follow the teacher's path from picking lesson material to sending it to a live
 * lesson, against the test server that AppRunner starts before each test and stops after it. Each
 * test seeds a room, a task and student questions, then opens the material grid through
 * reopenPicker. It taps through the grid, the full-screen detail pager and the preview screen, and
 * checks toasts and the server store. openPicker has to run first because it sets taskId, which
 * the send test uses to read the task back from the store.
 */
package com.xh.wronganswer.errordetail

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.xh.wronganswer.errordetail.ui.CategoryDetailsListActivity
import com.xh.wronganswer.errordetail.ui.PreviewLiveMaterialActivity
import com.xh.wronganswer.errordetail.ui.SelectMaterialActivity
import com.xh.wronganswer.errordetail.ui.SelectMaterialDetailActivity
import com.xh.wronganswer.home.RoomFixtures
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswermodule.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.Files
import server.live
import server.tasks
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class LiveMaterialTest {

    @Before
    fun setUp() {
        AppRunner.startServer()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    /**
     * Set by openPicker from the seeded task, and 0 until then, so any test that reads the task
     * from the store must open the picker first.
     */
    private var taskId = 0

    /**
     * Latest toast text from Robolectric's shadow, or null when no toast has been shown; that is
     * why the refused-merge test calls orEmpty.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The teacher's material picker, from category 1 of a room whose task has [questions] of 张小明's. */
    private fun openPicker(questions: Int): RecyclerView {
        val roomId = RoomFixtures.room(2001).also { taskId = RoomFixtures.task(it) }
        repeat(questions) { QuestionFixtures.topic(roomId, taskId, 2001) }
        return reopenPicker()
    }

    /** The picker again, the room opened anew from the app's start. */
    private fun reopenPicker(): RecyclerView {
        QuestionFixtures.openCategory(1001)
        QuestionFixtures.tap(R.id.btn_prepare_lesson)
        // Checks both the activity class and its title, because MicroCourseTest opens the same
        // activity class under a different title to pick helper questions.
        AppRunner.waitFor { AppRunner.top() is SelectMaterialActivity && "选择备课素材" in AppRunner.screen() }
        // The last RecyclerView on screen is taken as the grid. Waiting until position 1 is bound
        // means there must be at least two seeded questions before any tile is clicked.
        val grid = AppRunner.views().filterIsInstance<RecyclerView>().last()
        AppRunner.waitFor { grid.findViewHolderForAdapterPosition(1) != null }
        return grid
    }

    /**
     * The non-null assertion throws if the tile at that position is not bound, so only positions
     * already waited for can be read safely.
     */
    private fun tile(grid: RecyclerView, position: Int) = grid.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun teacherSendsPickedMaterialToTheLiveLessonSettingItsTimeFirst() {
        // Two tiles are picked: the first in the grid and the second in the full-screen view. The
        // preview must therefore list two.
        val grid = openPicker(2)
        tile(grid, 0).findViewById<View>(R.id.fl_select_click_area).performClick()
        AppRunner.drive()
        // The second one is picked on the full screen.
        tile(grid, 1).performLongClick()
        AppRunner.waitFor { AppRunner.top() is SelectMaterialDetailActivity }
        QuestionFixtures.tap(R.id.fl_select_click_area)
        QuestionFixtures.tap("下一步")
        AppRunner.waitFor { AppRunner.top() is PreviewLiveMaterialActivity }
        assertEquals(2, AppRunner.views().filterIsInstance<RecyclerView>().last().adapter!!.itemCount)
        QuestionFixtures.tap("发送到直播")
        QuestionFixtures.tap("保存并发送")
        // Sending is refused until a time is set. The time picker's confirm then supplies a time,
        // and the store check below expects it to be later than the current clock.
        assertEquals("请先设置直播时间!", toast())
        QuestionFixtures.tap("请选择直播时间")
        QuestionFixtures.tap("确定")
        QuestionFixtures.tap("保存并发送")
        // The pickers close once it is sent.
        AppRunner.waitFor { AppRunner.top() is CategoryDetailsListActivity }
        assertEquals("发送文件成功!", toast())
        val task = AppRunner.server.store.tasks().task(taskId)
        assertTrue(task.live == 1 && task.liveTime > System.currentTimeMillis())
        val sent = AppRunner.server.store.live().airTasks.single()
        // The bytes are decoded as ISO-8859-1 so that each byte maps to one char. "/Count 2" in
        // the PDF page tree shows that both picks became pages.
        val pdf = AppRunner.server.store.part { Files() }.files[sent.sourceId.toLong()]!!.bytes.toString(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Count 2"))
        // Both sends, the second from a room whose task is now live, are named by the task's end time.
        val name = SimpleDateFormat("M月d日EHH:mm").format(task.submitEndTime)
        assertTrue(sent.fileName, sent.fileName.startsWith(name))
        val again = reopenPicker()
        tile(again, 0).findViewById<View>(R.id.fl_select_click_area).performClick()
        QuestionFixtures.tap("下一步")
        QuestionFixtures.tap("发送到直播")
        // This time no save-and-send step is tapped. Completion is seen only as a second air task
        // in the store.
        AppRunner.waitFor { AppRunner.server.store.live().airTasks.size == 2 }
        val second = AppRunner.server.store.live().airTasks.last().fileName
        assertTrue(second, second.startsWith(name))
    }

    @Test
    fun aRefusedMergeClosesTheProgress() {
        val grid = openPicker(2)
        tile(grid, 0).findViewById<View>(R.id.fl_select_click_area).performClick()
        QuestionFixtures.tap("下一步")
        AppRunner.waitFor { AppRunner.top() is PreviewLiveMaterialActivity }
        // The picture has left the file store by the time it is sent.
        AppRunner.server.store.part { Files() }.files.clear()
        QuestionFixtures.tap("发送到直播")
        QuestionFixtures.tap("请选择直播时间")
        QuestionFixtures.tap("确定")
        QuestionFixtures.tap("保存并发送")
        // Only the start of the failure toast is matched, because the text may go on after it.
        // drive lets the dialog close before the ProgressBar check.
        AppRunner.waitFor { toast().orEmpty().startsWith("合成pdf失败") }
        AppRunner.drive()
        assertTrue(AppRunner.views().none { it is ProgressBar })
    }

    @Test
    fun noMoreThanTenMaterialsArePicked() {
        // Eleven questions give one more tile than the cap. The pager is stepped through pages 0
        // to 10 with a select tap on each, so the eleventh tap hits the limit.
        val grid = openPicker(11)
        tile(grid, 0).performLongClick()
        AppRunner.waitFor { AppRunner.top() is SelectMaterialDetailActivity }
        val pager = AppRunner.top()!!.findViewById<ViewPager2>(R.id.view_pager)
        for (page in 0..10) {
            pager.currentItem = page
            QuestionFixtures.tap(R.id.fl_select_click_area)
        }
        assertEquals("最多可选10张图片", toast())
        // The grid below holds the same ten picks.
        QuestionFixtures.tap("返回")
        AppRunner.waitFor { AppRunner.top() is SelectMaterialActivity }
        QuestionFixtures.tap("下一步")
        AppRunner.waitFor { AppRunner.top() is PreviewLiveMaterialActivity }
        // The count is ten, not eleven: the refused eleventh pick never reached the selection that
        // the grid and preview share.
        assertEquals(10, AppRunner.views().filterIsInstance<RecyclerView>().last().adapter!!.itemCount)
    }
}
