/*
 * Builds rooms, tasks, topics and messages on the replacement server's store, and opens the room
 * screen for the room-screen tests. Everything uses teacher 1001 and the single room name ROOM, so
 * open() can find the room on home by its text. task() goes through the app's own synchronous
 * request so that tasks get their server-side defaults. topic() and message() write straight into
 * the store, which skips any upload. The data must be put in place before open(), because the room
 * screen loads it when it first opens.
 */
package com.xh.wronganswer.home

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.common.base.BaseResBean
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.wronganswer.home.model.TaskInfo
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswerapp.Fixtures
import com.xh.wronganswermodule.R
import server.Topic
import server.TopicMessage
import server.TopicsArea
import server.tasks
import server.topics

/** Rooms, tasks and topics put on the server replacement for the room screen's tests. */
object RoomFixtures {
    /**
     * open() clicks this text on home, so it reaches only rooms made by room().
     */
    const val ROOM = "七年级数学答疑"

    /** A room of teacher 1001 with [students]; answers its id. */
    fun room(vararg students: Long): Long =
        Fixtures.createRoom(1001, ROOM).also { id -> students.forEach { Fixtures.addStudent(id, it) } }

    /** A task published by teacher 1001 through the app's request; answers its id. */
    fun task(roomId: Long, questionNum: Int = 3, desc: String = "订正第三单元"): Int {
        // The deadline lies 86,400,000 ms (24 h) ahead, so the task is still open for submissions
        // while a test runs.
        val end = System.currentTimeMillis() + 86_400_000
        // Any failure answer turns into an AssertionError that carries the code and message, so a
        // rejected task stops the test here and not later.
        HttpBusinessBaseReq.requestSync("post", "/api/v1/task/users/1001/room/$roomId/task",
            TaskInfo(desc, 0, 0, questionNum, end, 0, null), object : BaseRequestCallBack<BaseResBean>() {
                override fun successCallBack(t: BaseResBean) {}
                override fun failedCallBack(code: Int, msg: String?) = throw AssertionError("$code $msg")
            })
        // Takes the last key of the store's task map as the new task's id; this holds while that
        // map keeps insertion order and nothing else adds a task in between.
        return AppRunner.server.store.tasks().tasks.keys.last()
    }

    /** A topic of [userId] in the task, in the [tagIndex]-th category of the task (null: none). */
    fun topic(roomId: Long, taskId: Int, userId: Long, tagIndex: Int? = null, sourceType: Int = 1): Topic {
        // A tagIndex is a position in the task's tag list: 0 gives its first tag, and an index
        // past the end throws. A null index leaves the topic without a category.
        val store = AppRunner.server.store
        val task = store.tasks().task(taskId)
        return TopicsArea.add(store, roomId, task, userId, "student", "http://127.0.0.1/t.png", sourceType).also { topic ->
            tagIndex?.let { topic.tag = store.tasks().tagsOf(taskId)[it].id }
        }
    }

    /** An unread message of [type] about [topic] to its owner. */
    fun message(topic: Topic, type: Int): TopicMessage {
        val store = AppRunner.server.store
        // The id comes from the store's "message" counter, and the owner, room and task are copied
        // from the topic. The message is appended to the store's list, so it becomes visible on
        // the next load.
        return TopicMessage(store.nextId("message"), topic.userId, topic.qaRoomId, topic.taskId, topic.id, type, "{}", store.now())
            .also { store.topics().messages.add(it) }
    }

    /** Starts the app as [userId] and opens the room from home; answers the room screen once loaded. */
    fun open(userId: Long): RoomActivity {
        // What a previous user left open is closed first.
        while (true) {
            (AppRunner.top() ?: break).finish()
            AppRunner.drive()
        }
        AppRunner.signIn(userId)
        AppRunner.launch()
        AppRunner.waitFor { ROOM in AppRunner.screen() }
        Fixtures.click(ROOM)
        AppRunner.waitFor { AppRunner.top() is RoomActivity }
        val room = AppRunner.top() as RoomActivity
        // Returns only after the first load has ended, so callers can read the topic list straight
        // away.
        AppRunner.waitFor { !room.findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing }
        return room
    }
}
