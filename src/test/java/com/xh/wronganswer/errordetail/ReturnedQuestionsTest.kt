/*
 * Checks the student's path through questions that teacher 1001 applied operation 3 to. The room
 * shows a note for the two questions, and the preview screen marks each question's message read
 * when its page is shown, then deletes the questions page by page. A ContextMessage listener is
 * registered before each test and removed after it. It records the topic id of every
 * "post_question_operate" broadcast, so the deletes can be checked in order.
 */
package com.xh.wronganswer.errordetail

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.xh.common.util.ContextMessage
import com.xh.wronganswer.errordetail.ui.PreviewReturnActivity
import com.xh.wronganswer.errordetail.ui.QuestionOperateBean
import com.xh.wronganswer.home.RoomActivity
import com.xh.wronganswer.home.RoomFixtures
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswerapp.Fixtures
import com.xh.wronganswermodule.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.topics

@RunWith(RobolectricTestRunner::class)
class ReturnedQuestionsTest {

    private val deleted = mutableListOf<Long>()
    private val listener = ContextMessage.IMessageListener { action, obj ->
        if (action == "post_question_operate") deleted.add((obj as QuestionOperateBean).topicId)
    }

    @Before
    fun setUp() {
        AppRunner.startServer()
        ContextMessage.addMessageListener(listener)
    }

    @After
    fun tearDown() {
        ContextMessage.removeMessageListener(listener)
        AppRunner.stop()
    }

    @Test
    fun aStudentPagesThroughTheReturnedQuestionsReadingEachAndDeletesThem() {
        val roomId = RoomFixtures.room(2001)
        val taskId = RoomFixtures.task(roomId)
        val first = QuestionFixtures.topic(roomId, taskId, 2001, tagIndex = null)
        val second = QuestionFixtures.topic(roomId, taskId, 2001, tagIndex = null)
        listOf(first, second).forEach { QuestionFixtures.teacherOperates(roomId, taskId, 3, it.id, "1") }
        val messages = AppRunner.server.store.topics().messages
        // read looks up the topic's message in the server store; single throws unless there is
        // exactly one message for that topic.
        fun read(topicId: Long) = messages.single { it.topicId == topicId }.isRead == 1

        RoomFixtures.open(2001)
        AppRunner.waitFor { "2道题被老师打回" in AppRunner.screen() }
        Fixtures.click("2道题被老师打回")
        // Opening the preview marks only the first page's message read; the second stays unread
        // until its page is shown.
        AppRunner.waitFor { AppRunner.top() is PreviewReturnActivity && read(first.id) }
        assertEquals(false, read(second.id))
        val pager = AppRunner.top()!!.findViewById<ViewPager2>(R.id.view_pager)
        pager.currentItem = 1
        AppRunner.waitFor { read(second.id) }

        // Each delete names the question of its page, the pages shrinking as they go.
        pager.currentItem = 0
        // Position 0 is deleted twice: after the first delete the second question moves to
        // position 0. The 600 ms advance gets each tap past the quick-click guard, and the wait
        // ties each delete to its own broadcast.
        repeat(2) {
            AppRunner.drive(600)
            (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
                .findViewById<android.view.View>(R.id.cl_delete_question).performClick()
            AppRunner.waitFor { deleted.size == it + 1 }
        }
        assertEquals(listOf(first.id, second.id), deleted)
        AppRunner.waitFor { AppRunner.top() is RoomActivity }
        // Once the last question is deleted, the app goes back to the room and the server store
        // holds no topics at all.
        assertEquals(emptyList<Long>(), AppRunner.server.store.topics().topics.keys.toList())
        // The room's note follows the server, which holds no returned question now.
        AppRunner.waitFor { AppRunner.screen().none { "被老师打回" in it } }
    }
}
