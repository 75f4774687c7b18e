/*
 * Drives the teacher's classify screen against the server: tagging topics into categories,
 * returning them, and a one-at-a-time dialog that walks through unclassified topics. Each test
 * builds a room with students 2001 and 2002, a task and four topics, then opens the room as
 * teacher 1001. Progress is checked through the screen's counters, 未分类N题 on the list and N/M in
 * the dialog. first returns the first view with a given id, which here belongs to the first
 * topic's tile.
 */
package com.xh.wronganswer.home

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswerapp.Fixtures
import com.xh.wronganswermodule.R
import com.xh.xhcore.common.util.XHSPUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.topics

@RunWith(RobolectricTestRunner::class)
class ClassifyTest {

    @Before
    fun setUp() {
        AppRunner.startServer()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    private fun first(id: Int): View = AppRunner.views().first { it.id == id }

    @Test
    fun teacherTagsAndReturnsTopicsAndTheRoomsCategoriesFollow() {
        val roomId = RoomFixtures.room(2001, 2002)
        val taskId = RoomFixtures.task(roomId)
        val topics = listOf(2001L, 2001L, 2002L, 2002L).map { RoomFixtures.topic(roomId, taskId, it) }
        RoomFixtures.open(1001)
        Fixtures.click("分类")
        AppRunner.waitFor { AppRunner.top() is ClassifyActivity && "未分类4题" in AppRunner.screen() }

        // Tag the first topic, save.
        first(R.id.ivState).performClick()
        Fixtures.click("分类一")
        // The save label carries the number of pending tags. Saving sends the one tag, and the
        // unclassified count drops from 4 to 3.
        Fixtures.click("保存 1")
        AppRunner.waitFor { "未分类3题" in AppRunner.screen() }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())

        // Return the next one, asked first; "no more reminders" is kept.
        first(R.id.ivState).performClick()
        Fixtures.click("打回")
        // Checking 不再提醒 before confirming stores no_more_reminders as true in XHSPUtil, so the
        // later return in the dialog asks nothing.
        Fixtures.click("不再提醒")
        Fixtures.click("确定打回")
        AppRunner.waitFor { "未分类2题" in AppRunner.screen() }
        assertTrue(XHSPUtil.getBoolean("no_more_reminders"))
        val messages = AppRunner.server.store.topics().messages
        // The server holds exactly one message, of type 5, for the returned second topic.
        assertEquals(listOf(5 to topics[1].id), messages.map { it.type to it.topicId })

        // One at a time: tag the first, which moves on to the second, return that without asking.
        (first(R.id.ivPic).parent as View).performClick()
        AppRunner.waitFor { "未分类1/2题" in AppRunner.screen() }
        Fixtures.click("分类二")
        // Tagging moves the dialog from 1/2 to 2/2. Returning that topic leaves 1/1, because the
        // returned topic leaves the dialog's list.
        AppRunner.waitFor { "未分类2/2题" in AppRunner.screen() }
        AppRunner.views().last { it.id == R.id.tvDahui }.performClick()
        AppRunner.waitFor { "未分类1/1题" in AppRunner.screen() }
        AppRunner.views().last { it.id == R.id.ivBack }.performClick()
        // After the dialog closes, its tag is pending: one unclassified topic shows, with 保存 1.
        AppRunner.waitFor { "未分类1题" in AppRunner.screen() && "保存 1" in AppRunner.screen() }

        Fixtures.click("保存 1")
        AppRunner.waitFor { AppRunner.top() is RoomActivity && "未分类0题" in AppRunner.screen() }
        assertTrue(AppRunner.screen().containsAll(listOf("分类一", "分类二", "1题", "0题")))
        // On the server, the returned topics are those with status 2: the second and fourth.
        val returned = AppRunner.server.store.topics().topics.values.filter { it.status == 2 }.map { it.id }
        assertEquals(listOf(topics[1].id, topics[3].id), returned)
    }

    @Test
    fun oneAtATimeOutlivesRotationSavesFromALaterTopicAndClosesBeforeAReturnEnds() {
        val roomId = RoomFixtures.room(2001, 2002)
        val taskId = RoomFixtures.task(roomId)
        listOf(2001L, 2002L, 2002L, 2001L).forEach { RoomFixtures.topic(roomId, taskId, it) }
        RoomFixtures.open(1001)
        // Set before the screen opens, so returns in the dialog skip the confirmation.
        XHSPUtil.put("no_more_reminders", true)
        Fixtures.click("分类")
        AppRunner.waitFor { AppRunner.top() is ClassifyActivity && "未分类4题" in AppRunner.screen() }
        (first(R.id.ivPic).parent as View).performClick()
        AppRunner.waitFor { "未分类1/4题" in AppRunner.screen() }
        // The screen turns with the dialog open; it comes back, then is closed and opened again.
        AppRunner.recreate()
        AppRunner.waitFor { "未分类1/4题" in AppRunner.screen() }
        AppRunner.views().last { it.id == R.id.ivBack }.performClick()
        AppRunner.drive()
        (first(R.id.ivPic).parent as View).performClick()
        AppRunner.waitFor { "未分类1/4题" in AppRunner.screen() }

        // On to the second, tagged (which moves on to the third), saved: back at the first.
        val pager = AppRunner.views().last { it is ViewPager } as ViewPager
        // The pager is moved straight to the second topic. Tagging it moves on to the third (3/4);
        // saving removes the tagged topic, and the dialog goes back to the first, 1/3 with the
        // pager at 0.
        pager.currentItem = 1
        Fixtures.click("分类一")
        AppRunner.waitFor { "未分类3/4题" in AppRunner.screen() }
        Fixtures.click("保存 1")
        AppRunner.waitFor { "未分类1/3题" in AppRunner.screen() }
        assertEquals(0, pager.currentItem)

        // Returned, and the dialog closed before the answer: the list still follows.
        synchronized(AppRunner.server.store) {
            AppRunner.views().last { it.id == R.id.tvDahui }.performClick()
            AppRunner.views().last { it.id == R.id.ivBack }.performClick()
            AppRunner.drive()
        }
        AppRunner.waitFor { AppRunner.top() is ClassifyActivity && "未分类2题" in AppRunner.screen() }
        // Two tiles remain: four topics, minus the one saved with a tag and the one returned.
        assertEquals(2, AppRunner.views().count { it.id == R.id.ivPic })
    }
}
