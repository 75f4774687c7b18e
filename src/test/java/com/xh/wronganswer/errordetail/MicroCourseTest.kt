/*
 * Robolectric tests cover micro-courses recorded over a question. A teacher records, re-records,
 * views and deletes them, and a student plays one and has the viewing time reported.
 * AppRunner.otherApp stands in for the recorder app: it receives the launch intent and answers
 * through CwpMaker.record, so each test sets it before the tap that starts a recording. course()
 * seeds a finished course straight into the server store, updating the topic count and adding a
 * notice message. Assertions read the store and the tv_wk_num count on the current question page.
 */
package com.xh.wronganswer.errordetail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.wronganswer.base.MMKVHelper
import com.xh.wronganswer.errordetail.bean.MicroCourseViewTime
import com.xh.wronganswer.errordetail.ui.ErrorDetailActivity
import com.xh.wronganswer.errordetail.ui.SelectMaterialActivity
import com.xh.wronganswer.home.RoomFixtures
import com.xh.wronganswer.msg.PlayerViewActivity
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswermodule.R
import com.xuehai.cwpmaker.CwpMaker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import server.AppServer
import server.MicroCourse
import server.Topic
import server.TopicMessage
import server.microCourses
import server.topics
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class MicroCourseTest {

    @Before
    fun setUp() {
        AppRunner.startServer()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    /**
     * Set by room(), and 0 until a room is made; every fixture call passes it.
     */
    private var taskId = 0

    /**
     * Builds a room for the given student ids (none gives an empty room) and stores its task in
     * taskId.
     */
    private fun room(vararg students: Long): Long = RoomFixtures.room(*students).also { taskId = RoomFixtures.task(it) }

    /**
     * Looked up again on the current page at each call, so it follows page changes.
     */
    private fun wkNum() = QuestionFixtures.page().findViewById<TextView>(R.id.tv_wk_num)

    /** Opens the first question of category 1 as [userId]; answers once it has loaded. */
    private fun openQuestion(userId: Long) {
        QuestionFixtures.openCategory(userId)
        QuestionFixtures.tapQuestion(0)
        // A non-empty student name marks the page's question as loaded; the activity can be on top
        // before its data arrives.
        AppRunner.waitFor {
            AppRunner.top() is ErrorDetailActivity && QuestionFixtures.page().findViewById<TextView>(R.id.tv_student_name).text.isNotEmpty()
        }
    }

    /** A micro-course of teacher 1001 on [topic], as the recorder writes one, playing a video; not yet seen by its student. */
    private fun course(topic: Topic): MicroCourse {
        val store = AppRunner.server.store
        // nanoTime keeps the file names distinct when several courses are seeded in one test.
        val video = QuestionFixtures.file("v${System.nanoTime()}.mp4", ByteArray(64))
        // The cwp is a zip with a course.json entry giving the duration, size and video URL. use
        // closes the zip before its bytes are read. The 5000 ms duration is what the player later
        // shows as 00:05.
        val cwp = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use {
                it.putNextEntry(ZipEntry("course.json"))
                it.write("""{"duration":5000,"width":1280,"height":720,"videoUrls":["$video"]}""".toByteArray())
            }
        }
        val course = MicroCourse(store.nextId("microCourse"), topic.id, 1001).apply {
            url = QuestionFixtures.file("c${System.nanoTime()}.cwp", cwp.toByteArray())
            cwpName = "讲解"
            duration = 5000
        }
        store.microCourses().courses[course.microCourseId] = course
        // Because the store is written directly here, the topic count and the notice message
        // naming the course must be added by hand.
        topic.microCourseNum++
        store.topics().messages.add(TopicMessage(store.nextId("message"), topic.userId, topic.qaRoomId, topic.taskId, topic.id, 7,
            """{"microCourseId":${course.microCourseId}}""", store.now()))
        return course
    }

    @Test
    fun teacherRecordsOnTheirQuestionAndTheCourseIsSavedOnIt() {
        // A teacher's own question in a room with no students. The first recording uses whatever
        // recorder AppRunner already has in place and is expected to last 5000 ms.
        val topic = QuestionFixtures.topic(room(), taskId, 1001, role = "teacher")
        openQuestion(1001)
        assertFalse(wkNum().isShown)
        QuestionFixtures.tapOnPage("录微课")
        AppRunner.waitFor { wkNum().isShown && wkNum().text == "1" }
        val course = AppRunner.server.store.microCourses().courses.values.single()
        assertEquals(1 to 5000L, topic.microCourseNum to course.duration)
        // The name ends with a running number of courses on the question, here 1.
        assertTrue(course.cwpName.endsWith("微课1") && course.url.endsWith(".cwp"))
        // Later recordings in the same session are each saved, with their own lengths.
        listOf(65_000, 12_000).forEachIndexed { index, millis ->
            AppRunner.otherApp = { CwpMaker.record(RuntimeEnvironment.getApplication(), it, millis) }
            QuestionFixtures.tapOnPage("录微课")
            AppRunner.waitFor { wkNum().text == "${index + 2}" }
        }
        assertEquals(listOf(5000L, 65_000L, 12_000L), AppRunner.server.store.microCourses().courses.values.map { it.duration })
        // The picker lists it; the room has no student to watch it yet.
        QuestionFixtures.tapOnPage(R.id.tv_wk_num)
        AppRunner.waitFor { course.cwpName in AppRunner.screen() }
        // With no students in the room, tapping the view-count bar only raises a toast.
        QuestionFixtures.tap(R.id.viewCountPb)
        assertEquals("答疑室暂无学生", ShadowToast.getTextOfLatestToast())
        // Editing the last row the picker shows, the second course, records it again in its place.
        QuestionFixtures.tap(R.id.btn_play)
        AppRunner.waitFor { AppRunner.top() is PlayerViewActivity && "编辑" in AppRunner.screen() }
        AppRunner.otherApp = { CwpMaker.record(RuntimeEnvironment.getApplication(), it, 30_000) }
        QuestionFixtures.tap("编辑")
        // The second course keeps its place in store order and only its duration changes, so
        // editing replaces the course rather than appending one.
        AppRunner.waitFor { AppRunner.server.store.microCourses().courses.values.map { it.duration } == listOf(5000L, 30_000L, 12_000L) }
    }

    @Test
    fun aRecordingWhoseUploadFailedIsUploadedAgainOnRetry() {
        QuestionFixtures.topic(room(), taskId, 1001, role = "teacher")
        openQuestion(1001)
        val server = AppRunner.server
        val port = server.port
        // The file store is unreachable when the recording comes back.
        AppRunner.otherApp = { server.stop(); CwpMaker.record(RuntimeEnvironment.getApplication(), it) }
        QuestionFixtures.tapOnPage("录微课")
        AppRunner.waitFor { "重试" in AppRunner.screen() }
        // The new server runs over the same store on the same port, so the app reaches it at its
        // old address and sees the earlier state.
        AppRunner.server = AppServer(server.store).start(port)
        QuestionFixtures.tap("重试")
        AppRunner.waitFor { wkNum().isShown && wkNum().text == "1" }
        // Exactly one course: the failed attempt saved nothing and the retry uploaded once.
        assertEquals(1, server.store.microCourses().courses.size)
    }

    @Test
    fun aQuestionWhosePictureCannotBeFetchedIsNotRecordedOn() {
        // The picture URL cannot be fetched, so recording ends at the download-failed toast.
        QuestionFixtures.topic(room(), taskId, 1001, role = "teacher", url = "http://127.0.0.1:9/q.png")
        openQuestion(1001)
        QuestionFixtures.tapOnPage("录微课")
        AppRunner.waitFor { ShadowToast.getTextOfLatestToast() == "图片下载失败" }
    }

    @Test
    fun teacherRecordsOverTheQuestionMergedWithSelectedOnes() {
        val roomId = room(2001)
        QuestionFixtures.topic(roomId, taskId, 2001)
        val topic = QuestionFixtures.topic(roomId, taskId, 2001)
        QuestionFixtures.topic(roomId, taskId, 2001)
        // Filled in by the recorder lambda so the PDF the app handed over can be read afterwards.
        var recorded: File? = null
        AppRunner.otherApp = { intent ->
            assertEquals("PDF", intent.getStringExtra("courseware_type"))
            recorded = File(intent.getStringExtra("path")!!)
            CwpMaker.record(RuntimeEnvironment.getApplication(), intent)
        }
        openQuestion(1001)
        // Recorded on the second page, the first one kept beside it.
        (AppRunner.top() as ErrorDetailActivity).mViewPager!!.currentItem = 1
        AppRunner.waitFor { "2/3" in AppRunner.screen() }
        QuestionFixtures.tapOnPage("录微课")
        AppRunner.waitFor { "选择辅助题目" in AppRunner.screen() }
        QuestionFixtures.tap("选择辅助题目")
        AppRunner.waitFor { AppRunner.top() is SelectMaterialActivity && "选择辅助题目" in AppRunner.screen() }
        val grid = AppRunner.views().filterIsInstance<RecyclerView>().last()
        AppRunner.waitFor { grid.findViewHolderForAdapterPosition(1) != null }
        // Picks the tile at grid position 1.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.fl_select_click_area).performClick()
        QuestionFixtures.tap("下一步")
        AppRunner.waitFor { AppRunner.top() is ErrorDetailActivity && wkNum().isShown && wkNum().text == "1" }
        // The question's picture, then the selected one: two pages.
        val pdf = String(recorded!!.readBytes(), Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Count 2"))
        // The course is counted on the page's own question.
        assertEquals(1, topic.microCourseNum)
    }

    @Test
    fun studentPlaysTheCourseItsVideoFetchedAndTheViewingIsKept() {
        val roomId = room(2001)
        val topic = QuestionFixtures.topic(roomId, taskId, 2001)
        // Seeded unseen, so its notice message is unread until it is played.
        val course = course(topic)
        val message = AppRunner.server.store.topics().messages.single()
        openQuestion(2001)
        AppRunner.waitFor { wkNum().text == "1" }
        QuestionFixtures.tapOnPage(R.id.tv_wk_num)
        AppRunner.waitFor { AppRunner.top() is PlayerViewActivity && "00:05" in AppRunner.screen() }
        QuestionFixtures.tap(R.id.pause_start_iv)
        // Three seconds of playback pass; by then the notice message is marked read.
        AppRunner.drive(3_000)
        assertEquals(1, message.isRead)
        QuestionFixtures.tap(R.id.play_back_iv)
        // Leaving the player reports one viewing, keyed by the student's id.
        AppRunner.waitFor { course.views.size == 1 }
        assertEquals(2001L, course.views.single().first)
    }

    @Test
    fun aViewingKeptUnsentFromBeforeGoesUpWhenTheNextOneFails() {
        val course = course(QuestionFixtures.topic(room(2001), taskId, 2001))
        // A second course on no seeded topic, with no views yet.
        val kept = MicroCourse(AppRunner.server.store.nextId("microCourse"), 0, 1001)
        AppRunner.server.store.microCourses().courses[kept.microCourseId] = kept
        // Two viewings saved on the device, one for course id 0 and one of 65 000 ms for kept. The
        // test waits for kept's viewing to reach the server.
        MMKVHelper.saveMicroCourseViewTime(MicroCourseViewTime(0, 2001, 5_000))
        MMKVHelper.saveMicroCourseViewTime(MicroCourseViewTime(kept.microCourseId, 2001, 65_000))
        openQuestion(2001)
        AppRunner.waitFor { wkNum().text == "1" }
        QuestionFixtures.tapOnPage(R.id.tv_wk_num)
        AppRunner.waitFor { AppRunner.top() is PlayerViewActivity && "00:05" in AppRunner.screen() }
        AppRunner.drive(3_000)
        // Its teacher deletes the course meanwhile, so this viewing is refused.
        AppRunner.server.store.microCourses().courses.remove(course.microCourseId)
        QuestionFixtures.tap(R.id.play_back_iv)
        // kept's earlier viewing is expected to upload once the current viewing is refused.
        AppRunner.waitFor { kept.views == listOf(2001L to 65_000L) }
    }

    @Test
    fun teacherSeesWhoWatchedHowLongAndDeletesTheCourse() {
        val roomId = room(2001, 2002)
        val topic = QuestionFixtures.topic(roomId, taskId, 2001)
        // One viewing of 65 000 ms, shown as one minute five seconds; the room's second student
        // has none and shows as not viewed.
        course(topic).views.add(2001L to 65_000L)
        openQuestion(1001)
        QuestionFixtures.tapOnPage(R.id.tv_wk_num)
        AppRunner.waitFor { "讲解" in AppRunner.screen() }
        QuestionFixtures.tap(R.id.viewCountPb)
        AppRunner.waitFor { AppRunner.screen().containsAll(listOf("张小明", "1分5秒", "李华", "未看")) }
        // Closes the viewers dialog, then deletes and confirms.
        QuestionFixtures.tap("关闭")
        QuestionFixtures.tap("删除")
        QuestionFixtures.tap("确认删除")
        // The emptied picker closes and the question no longer shows a count.
        AppRunner.waitFor { "讲解" !in AppRunner.screen() && !wkNum().isShown }
        // No close control is left once the emptied picker has gone.
        assertFalse("关闭" in AppRunner.screen())
        assertTrue(AppRunner.server.store.microCourses().courses.isEmpty())
        // Deleting the only course brings the topic's count back to 0.
        assertEquals(0, topic.microCourseNum)
    }

    @Test
    fun aRowReusedAfterADeleteTapOffersNoConfirm() {
        val topic = QuestionFixtures.topic(room(2001), taskId, 2001)
        // Twelve courses are more than the screen holds, so rows get recycled as the list scrolls.
        repeat(12) { course(topic) }
        openQuestion(1001)
        QuestionFixtures.tapOnPage(R.id.tv_wk_num)
        AppRunner.waitFor { "讲解" in AppRunner.screen() }
        // Time is driven before and after the delete tap so that exactly one row shows the
        // confirm.
        AppRunner.drive(600)
        AppRunner.views().first { it.id == R.id.btn_delete }.performClick()
        AppRunner.drive(600)
        assertEquals(1, AppRunner.views().count { it.id == R.id.btn_confirm_delete })
        // Scrolled a row at a time, the first row's view comes back for later ones.
        val list = AppRunner.views().filterIsInstance<RecyclerView>().last()
        repeat(10) {
            // Each step scrolls by one row's height, and after each step no row may show the
            // confirm.
            list.scrollBy(0, list.getChildAt(0).height)
            AppRunner.drive()
            assertEquals(0, AppRunner.views().count { it.id == R.id.btn_confirm_delete })
        }
    }
}
