/*
 * Builds server-side data for question tests and drives the app's question screens the way a user
 * would. file stores bytes in the server's file store and returns a URL made from the server's
 * base URL. picture and strokes both feed file, and topic adds a question whose picture URL
 * defaults to a newly stored picture. Every tap helper first resets the quick-click guard's stored
 * time and lets the clock run, then clicks and drives the app so the click's work is done before
 * the caller checks anything. page and tapOnPage act on the fragment currently shown in the error
 * detail pager.
 */
package com.xh.wronganswer.errordetail

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.common.base.BaseResBean
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.common.util.QuickClickCheckHelper
import com.xh.wronganswer.errordetail.adapter.ErrorDetailAdapter
import com.xh.wronganswer.errordetail.ui.CategoryDetailsListActivity
import com.xh.wronganswer.errordetail.ui.ErrorDetailActivity
import com.xh.wronganswer.home.RoomFixtures
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswerapp.Fixtures
import com.xh.wronganswermodule.R
import server.Files
import server.StoredFile
import server.Topic
import server.TopicsArea
import server.tasks
import java.io.ByteArrayOutputStream

/** Questions, pictures and strokes files on the server replacement; the ways from the room to the question screens. */
object QuestionFixtures {

    /** A file kept by the server's file store; answers its URL. */
    fun file(name: String, bytes: ByteArray): String {
        val store = AppRunner.server.store
        // Each call takes a new id of the "file" kind, so two files with the same name still get
        // different URLs; the name is repeated after the id at the end of the URL.
        val id = store.nextId("file")
        // The Files part is reached through store.part with a Files() factory, and the new id keys
        // the stored name and bytes.
        store.part { Files() }.files[id] = StoredFile(name, bytes)
        return "${AppRunner.server.baseUrl}/api/v1/files/$id/$name"
    }

    /** A grey 200×100 picture. */
    fun picture(): String {
        val out = ByteArrayOutputStream()
        // A 200×100 ARGB_8888 bitmap is filled light grey and encoded as PNG; PNG is lossless, so
        // the quality value of 100 has no effect.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.LTGRAY) }
            .compress(Bitmap.CompressFormat.PNG, 100, out)
        return file("q.png", out.toByteArray())
    }

    /** A strokes file: one line of [color] (aarrggbb) on a board as wide as the picture. */
    fun strokes(color: String) = file("s$color.txt", "200,100,50,50&LINE@3.0@$color@10.0,10.0;50.0,50.0".toByteArray())

    /** A question of [userId] (of [role]) in the [tagIndex]-th category of the task (null: none). */
    fun topic(roomId: Long, taskId: Int, userId: Long, tagIndex: Int? = 0, role: String = "student", url: String = picture()): Topic {
        // The default url runs picture() on every call, so each topic created without an explicit
        // url gets its own stored file.
        val store = AppRunner.server.store
        // Role "student" passes 1 as the last argument to TopicsArea.add and any other role passes
        // 2. With tagIndex null the topic keeps no tag; otherwise the index picks from the task's
        // tags in their order, so 0 gives the first tag's id and an index past the list throws.
        return TopicsArea.add(store, roomId, store.tasks().task(taskId), userId, role, url, if (role == "student") 1 else 2).also { topic ->
            tagIndex?.let { topic.tag = store.tasks().tagsOf(taskId)[it].id }
        }
    }

    /** The teacher's operation [opt] on a question through the app's request, as teacher 1001. */
    fun teacherOperates(roomId: Long, taskId: Int, opt: Int, topicId: Long, value: String) {
        // The request goes through the app's own HttpBusinessBaseReq synchronously, so the server
        // sees what the teacher's screen would send: operation opt on one topic id, sent as a
        // string, with value. Success is ignored, and any failure throws AssertionError with the
        // code and message, failing the test at this call.
        HttpBusinessBaseReq.requestSync("post", "/api/v1/answerRoom/$roomId/teacher/1001/task/$taskId/topic",
            mapOf("opt" to opt, "topicIds" to listOf(topicId.toString()), "value" to value), object : BaseRequestCallBack<BaseResBean>() {
                override fun successCallBack(t: BaseResBean) {}
                override fun failedCallBack(code: Int, msg: String?) = throw AssertionError("$code $msg")
            })
    }

    /** Starts the app as [userId] and opens category [tag] from the room; answers the list once loaded. */
    fun openCategory(userId: Long, tag: String = "分类一"): CategoryDetailsListActivity {
        // The method waits in two steps, first for the list screen to be on top and then for its
        // swipe refresh to stop, so the list it returns has finished its first load.
        RoomFixtures.open(userId)
        Fixtures.click(tag)
        AppRunner.waitFor { AppRunner.top() is CategoryDetailsListActivity }
        return (AppRunner.top() as CategoryDetailsListActivity).also { list ->
            AppRunner.waitFor { !list.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing }
        }
    }

    /**
     * A reflective handle on QuickClickCheckHelper's lastClickTime field. sinceLastTap writes it
     * with setLong(null, …), which works only because the field is static.
     */
    private val lastClick = QuickClickCheckHelper::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }

    /**
     * Lets the next tap through the app's guard against quick repeated taps: it keeps the time of
     * the last tap, which an earlier test in this JVM may have left ahead of this test's clock.
     */
    private fun sinceLastTap() {
        // After the stored time is zeroed, the clock is advanced 600 ms so the next tap lands well
        // after the recorded last tap.
        lastClick.setLong(null, 0L)
        AppRunner.drive(600)
    }

    /** Taps what shows [text], as a user does, not in a hurry. */
    fun tap(text: String) {
        sinceLastTap()
        Fixtures.click(text)
    }

    /** Taps the last shown view of [id] likewise. */
    fun tap(id: Int) {
        sinceLastTap()
        // When several views carry the id, the last one in AppRunner.views() is clicked.
        AppRunner.views().last { it.id == id }.performClick()
        AppRunner.drive()
    }

    /** Taps the [position]-th question of the list shown. */
    fun tapQuestion(position: Int) {
        sinceLastTap()
        // The click goes to the last RecyclerView found, using the holder already bound at
        // position. The !! throws if that row is not laid out.
        AppRunner.views().filterIsInstance<RecyclerView>().last().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppRunner.drive()
    }

    /** The question page shown. */
    fun page(): View {
        // The pager's current item is used as an index into ErrorDetailAdapter.fragmentList, so
        // the fragment order there must match the pager's positions.
        val pager = (AppRunner.top() as ErrorDetailActivity).mViewPager!!
        return (pager.adapter as ErrorDetailAdapter).fragmentList[pager.currentItem].mRootView
    }

    /** Taps the view of [id] on the question page shown. */
    fun tapOnPage(id: Int) {
        sinceLastTap()
        page().findViewById<View>(id).performClick()
        AppRunner.drive()
    }

    /** Taps what shows [text] on the question page shown. */
    fun tapOnPage(text: String) {
        sinceLastTap()
        // all walks the view tree depth first, a parent before its children, so last picks the
        // deepest, latest-placed visible TextView whose text matches exactly.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        var view: View = all(page()).last { it is TextView && it.isShown && it.text.toString() == text }
        // A label is often not clickable itself, so the loop climbs through parents until it finds
        // a clickable one and clicks that.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        AppRunner.drive()
    }

    /** Whether a view of [id] shows in the [position]-th tile of the list shown. */
    fun tileShows(position: Int, id: Int): Boolean =
        AppRunner.views().filterIsInstance<RecyclerView>().last().findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<View>(id).isShown
}
