/*
 * Robolectric tests of tasks follow them from publishing and editing in CreateTaskActivity to
 * paged switching and closing in the room. The form checks its fields locally and shows toasts
 * before it sends anything. Publishes are spaced by advancing the looper past the button's
 * quick-click guard. Every result is checked both on the room screen and in the server's task
 * store.
 */
package com.xh.wronganswer.home

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswerapp.Fixtures
import com.xh.wronganswermodule.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.tasks

@RunWith(RobolectricTestRunner::class)
class TaskTest {

    @Before
    fun setUp() {
        AppRunner.startServer()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** A press of the publish button, past its quick-click guard. */
    private fun publish(text: String = "发布") {
        AppRunner.drive(600)
        Fixtures.click(text)
    }

    /**
     * Clicks the last view with that id, which is the most recently added copy, and drives the
     * looper so the resulting picker appears.
     */
    private fun click(id: Int) {
        AppRunner.views().last { it.id == id }.performClick()
        AppRunner.drive()
    }

    @Test
    fun teacherPublishesATaskThatShowsInTheRoomAndEditsIt() {
        RoomFixtures.room()
        RoomFixtures.open(1001)
        assertTrue("暂无任务" in AppRunner.screen())
        Fixtures.click("发布任务")
        AppRunner.waitFor { AppRunner.top() is CreateTaskActivity }
        val form = AppRunner.top()!!
        val count = form.findViewById<EditText>(R.id.etMaxNum)
        // 1..20 questions a student.
        count.setText("25")
        assertEquals("每人最多20题" to "20", toast() to count.text.toString())
        count.setText("0")
        assertEquals("每人最少1题" to "1", toast() to count.text.toString())
        count.setText("5")
        // With no deadline chosen yet, publishing only toasts and sends nothing.
        publish()
        assertEquals("请输入上交截止日期", toast())
        click(R.id.tvEndTime)
        // Moves the picker one day ahead; the check further down requires a deadline more than
        // 86,000,000 ms past now.
        Fixtures.click("后一天")
        Fixtures.click("确定")
        form.findViewById<EditText>(R.id.etInfo).setText("订正第三单元")
        Fixtures.click("有直播")
        // Choosing live makes the start time required, so this publish is refused too.
        publish()
        assertEquals("请输入直播开始时间", toast())
        click(R.id.tvLiveTime)
        Fixtures.click("确定")
        publish()
        // The room line for a live task ends with the question count followed by two spaces and
        // 直播.
        AppRunner.waitFor { AppRunner.top() is RoomActivity && AppRunner.screen().any { "每人5题  直播" in it } }
        assertEquals("发布成功", toast())
        val task = AppRunner.server.store.tasks().tasks.values.single()
        assertEquals(1, task.live)
        // 86,000,000 ms sits 400 s under a full day, which leaves a margin for the time that has
        // passed since the date was picked.
        assertTrue(task.submitEndTime > System.currentTimeMillis() + 86_000_000)

        Fixtures.click("修改任务")
        AppRunner.waitFor { "订正第三单元" in AppRunner.screen() }
        // The edit form opens filled with the task's text and count of 5, and its button reads 保存.
        assertTrue(AppRunner.screen().containsAll(listOf("修改任务", "保存", "5")))
        AppRunner.top()!!.findViewById<EditText>(R.id.etMaxNum).setText("8")
        Fixtures.click("无直播")
        publish("保存")
        // With live turned off, the line now ends at the count, with no 直播 after it.
        AppRunner.waitFor { AppRunner.top() is RoomActivity && AppRunner.screen().any { it.endsWith("每人8题") } }
        assertEquals("保存成功", toast())
    }

    @Test
    fun teacherSwitchesTasksPageByPageAndClosesOne() {
        val roomId = RoomFixtures.room()
        (1..22).forEach { RoomFixtures.task(roomId, questionNum = if (it == 1) 2 else 3, desc = "任务$it") }
        val room = RoomFixtures.open(1001)
        assertTrue("任务22" in AppRunner.screen())
        // Closed before the list comes: the room stays on its task.
        synchronized(AppRunner.server.store) {
            Fixtures.click("切换任务")
            (room.supportFragmentManager.findFragmentByTag("SwitchTaskFragment") as SwitchTaskFragment).dialog!!.cancel()
            AppRunner.drive()
        }
        // Once the lock is released, the late answer has 500 ms to arrive, and the room must still
        // show task 22.
        AppRunner.settle(500)
        assertTrue("任务22" in AppRunner.screen())

        Fixtures.click("切换任务")
        val tasks = AppRunner.views().filterIsInstance<RecyclerView>().last { it.id == R.id.rvTasks }
        // The first page holds at least 20 rows; scrolling to the end triggers the second page,
        // which brings the total to 22.
        AppRunner.waitFor { tasks.adapter!!.itemCount >= 20 }
        // The last rows come with the second page.
        tasks.scrollToPosition(tasks.adapter!!.itemCount - 1)
        AppRunner.waitFor { (tasks.adapter as SwitchTaskFragment.MyAdapter).data.size == 22 }
        tasks.scrollToPosition(21)
        AppRunner.waitFor { tasks.findViewHolderForAdapterPosition(21) != null }
        // Row 21 is the oldest task, 任务1.
        tasks.findViewHolderForAdapterPosition(21)!!.itemView.performClick()
        AppRunner.waitFor { "任务1" in AppRunner.screen() }
        assertTrue(AppRunner.screen().any { it.endsWith("每人2题") })

        Fixtures.click("关闭任务")
        AppRunner.waitFor { AppRunner.screen().any { it.endsWith("已关闭") } && "开启任务" in AppRunner.screen() }
        // Status 1 after closing and 0 after reopening, read for the room's current task.
        assertEquals(1, AppRunner.server.store.tasks().task(room.curTaskId).status)
        Fixtures.click("开启任务")
        AppRunner.waitFor { "关闭任务" in AppRunner.screen() }
        assertEquals(0, AppRunner.server.store.tasks().task(room.curTaskId).status)
    }
}
