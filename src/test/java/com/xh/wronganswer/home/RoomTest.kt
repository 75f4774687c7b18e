/*
 * Robolectric tests of the room screen check which topics each user sees and how filters and
 * unread badges change that view. RoomFixtures lays out rooms, tasks, topics and messages on the
 * server before the screen opens. The tests then compare the visible texts with the store's state
 * after each interaction.
 */
package com.xh.wronganswer.home

import android.view.View
import android.widget.TextView
import com.xh.common.util.ContextMessage
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswerapp.Fixtures
import com.xh.wronganswermodule.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.topics

@RunWith(RobolectricTestRunner::class)
class RoomTest {

    @Before
    fun setUp() {
        AppRunner.startServer()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    /**
     * Counts the tvUnread views that AppRunner.views() yields whose grandparent is the topic list,
     * so badges outside its rows are ignored.
     */
    private fun unreadShown(room: RoomActivity) =
        room.findViewById<View>(R.id.rvTopics).let { rv -> AppRunner.views().count { it.id == R.id.tvUnread && it.parent.parent == rv } }

    @Test
    fun studentOpensTheRoomWithTheLatestTaskOwnTopicsByCategoryAndUnreadBadges() {
        val roomId = RoomFixtures.room(2001, 2002)
        // An older task is added first, so the room must pick the second, newest one with its five
        // questions.
        RoomFixtures.task(roomId, desc = "旧任务")
        val taskId = RoomFixtures.task(roomId, questionNum = 5)
        val corrected = RoomFixtures.topic(roomId, taskId, 2001)
        val withCourse = RoomFixtures.topic(roomId, taskId, 2001)
        RoomFixtures.message(corrected, 6)
        RoomFixtures.message(withCourse, 7)
        // A topic in the first category with its own unread message, next to the two uncategorised
        // ones above.
        RoomFixtures.message(RoomFixtures.topic(roomId, taskId, 2001, tagIndex = 0), 6)
        // Student 2002's two topics exist only to prove that student 2001 never sees them.
        RoomFixtures.topic(roomId, taskId, 2002)
        RoomFixtures.topic(roomId, taskId, 2002, tagIndex = 0)

        val room = RoomFixtures.open(2001)
        val screen = AppRunner.screen()
        // The screen text is passed as the message, so a failure prints what was shown.
        assertTrue(screen.toString(), "订正第三单元" in screen && screen.any { "每人5题" in it })
        // Only the student's own topics: one in 分类一, with its unread message, and two of no category.
        assertTrue(screen.containsAll(listOf("分类一", "1题", "1", "分类二", "0题", "未分类2题", "我的")))
        // The other student's name never appears to student 2001.
        assertFalse("李华" in screen)
        assertEquals(2, unreadShown(room))
        // The tags of the task are known; an unknown tag has no index.
        assertEquals(1, HomeModel.getTagIndex(room.tags!![1].id))
        assertEquals(-1, HomeModel.getTagIndex(-5))

        // Opening the corrected topic (its detail) reads its correction; a micro-course seen elsewhere drops its badge.
        room.adapter.getViewByPosition(0, R.id.ivPic)!!.let { (it.parent as View).performClick() }
        AppRunner.waitFor { AppRunner.top() !== room }
        // Closing the opened screen brings the room back, which then drops that topic's badge.
        AppRunner.top()!!.finish()
        AppRunner.waitFor { unreadShown(room) == 1 }
        assertEquals(1, AppRunner.server.store.topics().messages.first { it.topicId == corrected.id }.isRead)
        // Sends the broadcast that another screen would send for the topic and message type 7,
        // without opening anything.
        ContextMessage.sendMsg(CommonConstant.ACTION_REFRESH_TASK_LIST, Pair(withCourse.id, 7))
        AppRunner.waitFor { unreadShown(room) == 0 }
    }

    @Test
    fun teacherFiltersTheTopicsByStudentAndByType() {
        val roomId = RoomFixtures.room(2001, 2002)
        val taskId = RoomFixtures.task(roomId)
        // Only one topic of student 2001 is typical, so the type filter has exactly one topic to
        // keep.
        RoomFixtures.topic(roomId, taskId, 2001).isTypical = 1
        RoomFixtures.topic(roomId, taskId, 2001)
        RoomFixtures.topic(roomId, taskId, 2002)
        val room = RoomFixtures.open(1001)
        assertTrue("未分类3题" in AppRunner.screen())

        Fixtures.click("全部学生")
        // The picker counts 3 topics for all students, 2 for student 2001 and 1 for student 2002.
        assertTrue(AppRunner.screen().containsAll(listOf("全部学生", "3", "张小明", "2", "李华", "1")))
        Fixtures.click("李华")
        AppRunner.waitFor { "未分类1题" in AppRunner.screen() }
        assertEquals("李华", room.findViewById<TextView>(R.id.tvStudent).text)

        Fixtures.click("全部题目")
        // Typical questions from student 2002 alone come to 0, because the typical topic belongs
        // to student 2001.
        Fixtures.click("典型题")
        AppRunner.waitFor { "未分类0题" in AppRunner.screen() }
        Fixtures.click("李华")
        // Going back to all students keeps the type filter, so the count becomes 1, the single
        // typical topic, while the list also names student 2001.
        Fixtures.click("全部学生")
        AppRunner.waitFor { "未分类1题" in AppRunner.screen() && "张小明" in AppRunner.screen() }
    }
}
