/*
 * Robolectric tests of question submission from the room screen cover the teacher's quota, a
 * student's picture upload, the per-student limit and deleting a topic. The picture comes from
 * AppRunner.systemAnswer, which stands in for the system picker, so a real file travels through
 * the app's upload to the server. Assertions check both the toasts and the server store.
 */
package com.xh.wronganswer.home

import android.content.Intent
import android.net.Uri
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswerapp.Fixtures
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.Files
import server.topics
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SubmitTest {

    @Before
    fun setUp() {
        AppRunner.startServer()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    /**
     * Reads Robolectric's record of the most recent toast.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun teacherUploadIsRefusedAtTheQuota() {
        val roomId = RoomFixtures.room()
        // A one-question task with one topic of teacher 1001 (sourceType 2) is already at its
        // limit, so tapping 传题 must only toast the refusal.
        val taskId = RoomFixtures.task(roomId, questionNum = 1)
        RoomFixtures.topic(roomId, taskId, 1001, sourceType = 2)
        RoomFixtures.open(1001)
        Fixtures.click("传题")
        AppRunner.waitFor { toast() == "您的传题数量已达上限！" }
    }

    @Test
    fun studentSubmitsAPictureThatShowsInTheRoomForThemAndTheTeacher() {
        val roomId = RoomFixtures.room(2001)
        RoomFixtures.task(roomId, questionNum = 1)
        // Three known bytes let the test compare the uploaded file byte for byte.
        val picture = File.createTempFile("question", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)); deleteOnExit() }
        // Every picker launch is answered with an Intent pointing at the temp file.
        AppRunner.systemAnswer = { Intent().setData(Uri.fromFile(picture)) }
        RoomFixtures.open(2001)
        Fixtures.click("交题")
        AppRunner.waitFor { "我的" in AppRunner.screen() && "未分类1题" in AppRunner.screen() }
        assertEquals("交题成功", toast())
        val topic = AppRunner.server.store.topics().topics.values.single()
        // The stored topic's URL serves exactly the uploaded bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(topic.topicUrl).readBytes())
        // One question a student: the next submission is refused before the picker.
        AppRunner.systemAnswer = { throw AssertionError("picker opened") }
        Fixtures.click("交题")
        AppRunner.waitFor { toast() == "已达教师设置的最多交题数量" }

        // Switching to the teacher finishes the student's screens first, as RoomFixtures.open
        // does.
        RoomFixtures.open(1001)
        assertTrue(AppRunner.screen().containsAll(listOf("张小明", "未分类1题")))
        // Only one file reached the server, so the refused second submission uploaded nothing.
        assertEquals(1, AppRunner.server.store.part { Files() }.files.size)
    }

    @Test
    fun studentDeletesTheirTopicAndSeesTheReturnedOnes() {
        val roomId = RoomFixtures.room(2001, 2002)
        val taskId = RoomFixtures.task(roomId)
        val mine = RoomFixtures.topic(roomId, taskId, 2001)
        RoomFixtures.topic(roomId, taskId, 2002)
        // A second topic of student 2001, returned with status 2 and given a type 5 message,
        // drives the 打回 banner. It is left out of the category count, which shows 1 rather than 2.
        RoomFixtures.message(RoomFixtures.topic(roomId, taskId, 2001).apply { status = 2 }, 5)
        RoomFixtures.open(2001)
        AppRunner.waitFor { AppRunner.screen().containsAll(listOf("1道题被老师打回", "未分类1题", "删除")) }
        Fixtures.click("删除")
        AppRunner.waitFor { "未分类0题" in AppRunner.screen() }
        // The deleted topic's id is gone from the server's topic map.
        assertFalse(mine.id in AppRunner.server.store.topics().topics)
    }
}
