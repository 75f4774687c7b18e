/*
 * Checks the teacher's history list of dismissed rooms: it pages by 20, puts the latest dismissed
 * room first, and searches by a student's name through the keyboard's search action. The rooms are
 * created on the server, and the app is opened as teacher 1001 through the shared Steps helpers.
 */
package com.xh.wronganswer.history

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.xh.wronganswer.history.adapter.HistoryListAdapter
import com.xh.wronganswer.setting.Steps.home
import com.xh.wronganswer.setting.Steps.shows
import com.xh.wronganswer.setting.Steps.tap
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswerapp.Fixtures
import com.xh.wronganswermodule.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryListTest {

    @Before
    fun setUp() {
        AppRunner.startServer()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    @Test
    fun teacherPagesPastRoomsAndSearchesByStudent() {
        // 21 dismissed rooms, the latest dismissed first; 李华 was in room 5.
        (1..21).forEach {
            val room = Fixtures.createRoom(1001, "答疑室$it")
            if (it == 5) Fixtures.addStudent(room, 2002)
            // dismissTime equals the loop index, so room 21 is the latest and room 1 the oldest.
            AppRunner.server.store.rooms[room]!!.dismissTime = it.toLong()
        }
        home(1001)
        tap("历史")
        AppRunner.waitFor { AppRunner.top() is HistoryListActivity && shows("答疑室21") }
        val list = AppRunner.top()!!.findViewById<RecyclerView>(R.id.msgRecycleView)
        val adapter = list.adapter as HistoryListAdapter
        assertEquals(20, adapter.data.size)
        // To the load-more row after the 20 rooms.
        list.scrollToPosition(20)
        // The second page brings only room 1, giving 21 rows with the latest first and the oldest
        // last.
        AppRunner.waitFor { adapter.data.size == 21 }
        assertEquals(listOf("答疑室21", "答疑室1"), listOf(adapter.data.first().name, adapter.data.last().name))
        val search = AppRunner.top()!!.findViewById<EditText>(R.id.etStuName)
        search.setText("李华")
        // IME_ACTION_SEARCH starts the search the way the keyboard's search key would. 李华 is
        // student 2002, who was added only to room 5.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppRunner.waitFor { adapter.data.map { it.name } == listOf("答疑室5") }
        // No match: the empty view, and no rows left from the last search.
        search.setText("无此人")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppRunner.waitFor { shows("暂无历史答疑室") }
        // The failed search also clears the rows of the previous one.
        assertEquals(0, adapter.data.size)
    }
}
