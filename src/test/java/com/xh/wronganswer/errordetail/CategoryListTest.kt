/*
 * Runs the whole app with AppRunner against a fresh server, seeding rooms, tasks and topics
 * through RoomFixtures and QuestionFixtures, then opening a category's question list as teacher
 * 1001 or as a student. Checks read the screen texts and the server's store; private fields of
 * SwipeRefreshLayout and MsgPolling are reached by reflection to start a refresh and to wait for
 * the first poll.
 */
package com.xh.wronganswer.errordetail

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.wronganswer.home.RoomActivity
import com.xh.wronganswer.home.RoomFixtures
import com.xh.wronganswer.msg.MsgPolling
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswermodule.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.tasks
import server.topics

@RunWith(RobolectricTestRunner::class)
class CategoryListTest {

    @Before
    fun setUp() {
        // The server is fresh for each test and stopped with every activity in tearDown, so seeded
        // data never carries over.
        AppRunner.startServer()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    @Test
    fun teacherSeesACategorysQuestionsRefreshesAndRenamesIt() {
        val roomId = RoomFixtures.room(2001, 2002)
        val taskId = RoomFixtures.task(roomId)
        QuestionFixtures.topic(roomId, taskId, 2001).isTypical = 1
        QuestionFixtures.topic(roomId, taskId, 2002, tagIndex = 1)
        val list = QuestionFixtures.openCategory(1001)
        // The teacher sees the first category with student 2001's topic and its typical mark, but
        // not student 2002's topic filed under tag index 1.
        assertTrue(AppRunner.screen().containsAll(listOf("分类一", "张小明", "典型")))
        assertFalse("李华" in AppRunner.screen())

        QuestionFixtures.topic(roomId, taskId, 2002)
        // SwipeRefreshLayout keeps its listener in the private mListener; calling onRefresh does
        // what a pull would, without a gesture.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(list.findViewById(R.id.swipe_refresh_layout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        AppRunner.waitFor { "李华" in AppRunner.screen() }

        QuestionFixtures.tap("分类一")
        // The rename field is the only EditText shown; the name goes in with spaces round it, and
        // the store holds it trimmed.
        AppRunner.views().filterIsInstance<EditText>().single().setText(" 函数 ")
        QuestionFixtures.tap("保存")
        AppRunner.waitFor { "函数" in AppRunner.screen() && "分类一" !in AppRunner.screen() }
        assertEquals("函数", AppRunner.server.store.tasks().tagsOf(taskId)[0].name)
        QuestionFixtures.tap(R.id.btn_close)
        assertTrue(AppRunner.top() is RoomActivity)
        // Closing returns to RoomActivity, which shows the new name next to the second category.
        assertTrue(AppRunner.screen().containsAll(listOf("函数", "分类二")))
    }

    @Test
    fun aStudentsTilesGetTheBadgesOfNewCorrections() {
        val roomId = RoomFixtures.room(2001, 2002)
        val taskId = RoomFixtures.task(roomId)
        val old = QuestionFixtures.topic(roomId, taskId, 2001)
        old.teacherPaintUrl = QuestionFixtures.strokes("ffed2424")
        RoomFixtures.message(old, 6)
        val fresh = QuestionFixtures.topic(roomId, taskId, 2001)
        val others = QuestionFixtures.topic(roomId, taskId, 2002)
        QuestionFixtures.openCategory(2001)
        assertTrue(QuestionFixtures.tileShows(0, R.id.iv_strokes_msg))
        assertFalse(QuestionFixtures.tileShows(1, R.id.fl_stroke_tag))
        // The polling's first answer is what later ones are compared with.
        val seen = MsgPolling::class.java.getDeclaredField("seen").apply { isAccessible = true }
        // Until seen is set, the later changes would become the baseline and bring no badge.
        AppRunner.waitFor { seen.get(MsgPolling) != null }

        QuestionFixtures.teacherOperates(roomId, taskId, 4, fresh.id, QuestionFixtures.strokes("ffed2424"))
        QuestionFixtures.teacherOperates(roomId, taskId, 4, others.id, QuestionFixtures.strokes("ffed2424"))
        // Moves app time on by 10 s, so work posted with delays of up to 10 s runs.
        AppRunner.drive(10_000)
        AppRunner.waitFor { QuestionFixtures.tileShows(1, R.id.iv_strokes_msg) }
        assertTrue(QuestionFixtures.tileShows(1, R.id.fl_stroke_tag))
    }

    @Test
    fun aStudentDeletesASecondQuestionBeforeTheFirstDeleteIsAnswered() {
        val roomId = RoomFixtures.room(2001)
        val taskId = RoomFixtures.task(roomId)
        repeat(2) { QuestionFixtures.topic(roomId, taskId, 2001) }
        val list = QuestionFixtures.openCategory(2001)
        // A live list: the loop below watches it shrink on the server.
        val topics = AppRunner.server.store.topics().topics
        // Both deletes go through on the server before the app handles either answer.
        for (position in 0..1) {
            AppRunner.views().filterIsInstance<RecyclerView>().last().findViewHolderForAdapterPosition(position)!!.itemView
                .findViewById<View>(R.id.cl_delete_question).performClick()
            val end = System.currentTimeMillis() + 10_000
            // Waits in real time, without driving the app, until the server holds 1 topic and then
            // 0, or 10 s pass.
            while (topics.size > 1 - position && System.currentTimeMillis() < end) Thread.sleep(20)
        }
        // Once both answers are handled and no question is left, the list screen finishes.
        AppRunner.waitFor { list.isFinishing }
    }
}
