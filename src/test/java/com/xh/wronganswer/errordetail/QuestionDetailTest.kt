/*
 * Robolectric tests open questions in ErrorDetailActivity from a category list or from the room.
 * They check paging, handwriting layers, picture scaling, reclassifying, typical and doubt marks,
 * and deleting and returning questions. Each test seeds a room, a task and topics, acts by tapping
 * on the current page, and waits until the screen text or the store agrees. Topic objects taken
 * from the store are the ones the server updates, so tests assert on them directly after the app's
 * requests. room() sets taskId, which tagOf uses to read the task's tags.
 */
package com.xh.wronganswer.errordetail

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xh.wronganswer.errordetail.ui.CategoryDetailsListActivity
import com.xh.wronganswer.errordetail.ui.ErrorDetailActivity
import com.xh.wronganswer.home.RoomActivity
import com.xh.wronganswer.home.RoomFixtures
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswermodule.R
import com.zhitongyunle.xh_handwriting.HandWritingView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.tasks
import server.topics
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class QuestionDetailTest {

    @Before
    fun setUp() {
        AppRunner.startServer()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    /**
     * Takes the last view with that id, as several pages may each hold the layer. The strokes come
     * back in the same string form the fixture wrote.
     */
    private fun strokes(id: Int) = (AppRunner.views().last { it.id == id } as HandWritingView).getStrokes(false)

    @Test
    fun teacherPagesThroughACategoryWithTheStrokesOnTheirLayers() {
        val roomId = RoomFixtures.room(2001)
        val taskId = RoomFixtures.task(roomId)
        QuestionFixtures.topic(roomId, taskId, 1001, role = "teacher")
        QuestionFixtures.topic(roomId, taskId, 1002, role = "teacher")
        // Only the third topic has strokes and a course count of 2, and the 3/3 page must show
        // that count.
        QuestionFixtures.topic(roomId, taskId, 2001).apply {
            teacherPaintUrl = QuestionFixtures.strokes("ffed2424")
            stuPaintUrl = QuestionFixtures.strokes("ff1749b3")
            microCourseNum = 2
        }
        QuestionFixtures.openCategory(1001)
        // Index 2 opens the last of the three questions, the student's.
        QuestionFixtures.tapQuestion(2)
        AppRunner.waitFor { AppRunner.top() is ErrorDetailActivity && AppRunner.screen().containsAll(listOf("3/3", "张小明", "分类一", "2")) }
        // The teacher's correction over the student's writing, each on its own layer.
        AppRunner.waitFor { strokes(R.id.tea_handwriting).isNotEmpty() && strokes(R.id.stu_handwriting).isNotEmpty() }
        assertEquals("LINE@3.0@ffed2424@10.0,10.0;50.0,50.0", strokes(R.id.tea_handwriting))
        assertEquals("LINE@3.0@ff1749b3@10.0,10.0;50.0,50.0", strokes(R.id.stu_handwriting))

        // Paging back shows the other teacher's question labelled as a teacher's, then the opening
        // teacher's own.
        val pager = (AppRunner.top() as ErrorDetailActivity).mViewPager!!
        pager.currentItem = 1
        AppRunner.waitFor { AppRunner.screen().containsAll(listOf("2/3", "老师")) }
        pager.currentItem = 0
        AppRunner.waitFor { AppRunner.screen().containsAll(listOf("1/3", "我的")) }
    }

    @Test
    fun aTallPictureIsShownWithinTheTextureLimit() {
        val out = ByteArrayOutputStream()
        // A 200 x 5000 bitmap, taller than the limit, is compressed losslessly to PNG and served
        // as the question picture.
        Bitmap.createBitmap(200, 5000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        QuestionFixtures.topic(room(), taskId, 2001, url = QuestionFixtures.file("tall.png", out.toByteArray()))
        QuestionFixtures.openCategory(1001)
        QuestionFixtures.tapQuestion(0)
        // Gives 0 until a bitmap drawable is shown.
        val height = { ((QuestionFixtures.page().findViewById<ImageView>(R.id.iv_student_error).drawable as? BitmapDrawable)?.bitmap?.height ?: 0) }
        AppRunner.waitFor { AppRunner.top() is ErrorDetailActivity && height() > 1000 }
        // The limit the app falls back to where no OpenGL answers.
        assertEquals(4096, height())
    }

    /**
     * Throws when the task has fewer than index + 1 tags.
     */
    private fun tagOf(index: Int) = AppRunner.server.store.tasks().tagsOf(taskId)[index].id

    /**
     * Set by room(); tagOf and every fixture call read it.
     */
    private var taskId = 0

    private fun room(): Long = RoomFixtures.room(2001).also { taskId = RoomFixtures.task(it) }

    /**
     * Page count of the detail pager, which shrinks as questions leave the set being paged.
     */
    private fun pages() = (AppRunner.top() as ErrorDetailActivity).mViewPager!!.adapter!!.itemCount

    private fun shownOnPage(id: Int) = QuestionFixtures.page().findViewById<View>(id).isShown

    @Test
    fun teacherClassifiesAQuestionThenMovesTheLastOfACategoryAfterTheConfirm() {
        val roomId = room()
        // tagIndex null leaves both topics unclassified, so the room lists them under its
        // unclassified entry.
        val topic = QuestionFixtures.topic(roomId, taskId, 2001, tagIndex = null)
        QuestionFixtures.topic(roomId, taskId, 2001, tagIndex = null)
        val room = RoomFixtures.open(1001)
        // Clicks the parent view of the first tile's picture.
        room.adapter.getViewByPosition(0, R.id.ivPic)!!.let { (it.parent as View).performClick() }
        AppRunner.waitFor { AppRunner.top() is ErrorDetailActivity && "未分类1/2题" in AppRunner.screen() && "分类二" in AppRunner.screen() }
        QuestionFixtures.tapOnPage("分类二")
        // Classifying takes the question out of the unclassified pager, leaving one page.
        AppRunner.waitFor { topic.tag == tagOf(1) && pages() == 1 }
        QuestionFixtures.tapOnPage(R.id.btn_close)
        AppRunner.waitFor { AppRunner.top() is RoomActivity && "未分类1题" in AppRunner.screen() }

        QuestionFixtures.openCategory(1001, "分类二")
        QuestionFixtures.tapQuestion(0)
        // Also waits until mCategoryBeanList is filled before the category name is tapped.
        AppRunner.waitFor { AppRunner.top() is ErrorDetailActivity && "1/1" in AppRunner.screen() && (AppRunner.top() as ErrorDetailActivity).mCategoryBeanList != null }
        val last = "这是分类内最后一题，改变分类后答疑室主页将隐藏此分类"
        QuestionFixtures.tapOnPage(R.id.tv_category_name)
        QuestionFixtures.tap("分类三")
        // The question is the last one in its category, so a change asks first; cancel leaves the
        // tag as it was.
        AppRunner.waitFor { last in AppRunner.screen() }
        QuestionFixtures.tap("取消")
        assertEquals(tagOf(1), topic.tag)
        QuestionFixtures.tapOnPage(R.id.tv_category_name)
        QuestionFixtures.tap("分类三")
        QuestionFixtures.tap("确定")
        // The page, then the emptied category, close; the room shows the question under its new category.
        AppRunner.waitFor { AppRunner.top() is RoomActivity }
        assertEquals(tagOf(2), topic.tag)
    }

    @Test
    fun teacherMarksATypicalQuestionAndTheStudentLightsTheDoubtOnTheirOwn() {
        val roomId = room()
        val topic = QuestionFixtures.topic(roomId, taskId, 2001)
        QuestionFixtures.openCategory(1001)
        QuestionFixtures.tapQuestion(0)
        AppRunner.waitFor { AppRunner.top() is ErrorDetailActivity && "设置典型题" in AppRunner.screen() }
        // Marking sets isTypical to 1 in the store and shows the tag on the page, and later on the
        // list tile.
        QuestionFixtures.tapOnPage(R.id.btn_set_typical)
        AppRunner.waitFor { "取消典型题" in AppRunner.screen() && shownOnPage(R.id.iv_typical_tag) }
        assertEquals(1, topic.isTypical)
        QuestionFixtures.tapOnPage(R.id.btn_close)
        AppRunner.waitFor { AppRunner.top() is CategoryDetailsListActivity && QuestionFixtures.tileShows(0, R.id.tv_typical_tag) }

        // Reopened as student 2001, whose tile shows no doubt mark before the tap.
        QuestionFixtures.openCategory(2001)
        assertFalse(QuestionFixtures.tileShows(0, R.id.iv_doubt_tag))
        QuestionFixtures.tapQuestion(0)
        AppRunner.waitFor { AppRunner.top() is ErrorDetailActivity && "有疑问？点亮小问号" in AppRunner.screen() }
        QuestionFixtures.tapOnPage(R.id.btn_set_doubt)
        AppRunner.waitFor { "问号已点亮" in AppRunner.screen() && shownOnPage(R.id.iv_doubt_tag) }
        assertEquals(1, topic.isQuestion)
        QuestionFixtures.tapOnPage(R.id.btn_close)
        AppRunner.waitFor { AppRunner.top() is CategoryDetailsListActivity && QuestionFixtures.tileShows(0, R.id.iv_doubt_tag) }
    }

    @Test
    fun teacherDeletesTheirOwnAndReturnsAnothersQuestionAndAStudentDeletesTheirOwn() {
        val roomId = room()
        val topics = AppRunner.server.store.topics()
        // The teacher's own question, with a course count of 1, deleted from the first page.
        val own = QuestionFixtures.topic(roomId, taskId, 1001, role = "teacher").apply { microCourseNum = 1 }
        val returned = QuestionFixtures.topic(roomId, taskId, 2001)
        val kept = QuestionFixtures.topic(roomId, taskId, 2001)
        QuestionFixtures.openCategory(1001)
        QuestionFixtures.tapQuestion(0)
        AppRunner.waitFor { AppRunner.top() is ErrorDetailActivity && "我的" in AppRunner.screen() }
        QuestionFixtures.tapOnPage(R.id.iv_more)
        QuestionFixtures.tap("删除")
        QuestionFixtures.tap("确认删除")
        // Deleting removes the topic from the store and the pager drops to two pages.
        AppRunner.waitFor { own.id !in topics.topics && pages() == 2 }
        AppRunner.waitFor { QuestionFixtures.page().findViewById<TextView>(R.id.tv_student_name).text == "张小明" }
        QuestionFixtures.tapOnPage(R.id.iv_more)
        QuestionFixtures.tap("打回")
        QuestionFixtures.tap("确定打回")
        AppRunner.waitFor { returned.status == 2 }
        // Returning sets status 2 and adds a single message, of type 5, for the returned topic.
        assertEquals(listOf(5 to returned.id), topics.messages.map { it.type to it.topicId })
        AppRunner.waitFor { pages() == 1 }
        QuestionFixtures.tapOnPage(R.id.btn_close)
        // One student tile remains in the list after the return.
        AppRunner.waitFor { AppRunner.top() is CategoryDetailsListActivity && AppRunner.screen().count { it == "张小明" } == 1 }
        QuestionFixtures.tap(R.id.btn_close)
        AppRunner.waitFor { AppRunner.top() is RoomActivity && "1题" in AppRunner.screen() }

        QuestionFixtures.openCategory(2001)
        QuestionFixtures.tapQuestion(0)
        AppRunner.waitFor { AppRunner.top() is ErrorDetailActivity && "我的" in AppRunner.screen() }
        QuestionFixtures.tapOnPage(R.id.iv_more)
        QuestionFixtures.tap("删除")
        // The student deletes without a confirm, and the emptied category closes back to the room.
        AppRunner.waitFor { AppRunner.top() is RoomActivity && "0题" in AppRunner.screen() }
        assertFalse(kept.id in topics.topics)
    }
}
