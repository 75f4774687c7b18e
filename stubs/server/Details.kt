/*
 * Backend stand-in (see Server.kt): the questions seen one by one or by category — a category's
 * topics, one topic's detail, topics by id (the returned ones), a student's doubt and strokes on
 * their own topic, renaming a category, marking a message read and the unread messages per topic.
 */
package server

/** As QuestionDetailBean reads it; status 0 in the room, 1 returned; unreadMessageRes: the asker's. */
data class QuestionView(
    val id: Long, val isMicroCourse: Int, val isQuestion: Int, val isTypical: Int, val microCourse: String,
    val qaRoomId: Long, val questionId: String, val sourceType: Int, val status: Int, val stuPaintUrl: String,
    val tag: Int, val taskId: Int, val teacherPaintUrl: String, val topicUrl: String, val userId: Long,
    val userName: String, val roles: List<String>, val microCourseNum: Int, val unreadMessageRes: List<Map<String, Int>>
)

object DetailsArea : Area {
    override fun register(routes: Router, store: Store) {
        val base = "/api/v1/answerRoom/{roomId}"

        routes.get("$base/teacher/{uid}/task/{taskId}/tag/{tagId}/topic") { req -> category(store, req, teacher = true) }
        routes.get("$base/stu/{uid}/task/{taskId}/tag/{tagId}/topic") { req -> category(store, req, teacher = false) }
        routes.get("$base/teacher/{uid}/task/{taskId}/topic/{topicId}") { req -> detail(store, req, teacher = true) }
        routes.get("$base/stu/{uid}/task/{taskId}/topic/{topicId}") { req -> detail(store, req, teacher = false) }

        // {opt, value}: opt 6 doubt ("1") or not, opt 7 the student's strokes (the file's URL).
        routes.put("$base/stu/{uid}/task/{taskId}/topic/{topicId}") { req ->
            val topic = own(store, req)
            when (req.int("opt")) {
                6 -> topic.isQuestion = if (req.param("value") == "1") 1 else 0
                7 -> topic.stuPaintUrl = req.param("value").orEmpty()
                else -> fail(400, "不支持的操作")
            }
            null
        }

        // Body {name}.
        routes.post("/api/v1/tag/task/{taskId}/tag/{tagId}") { req ->
            val tag = store.tasks().tagsOf(req.pathLong("taskId").toInt()).firstOrNull { it.id.toLong() == req.pathLong("tagId") }
                ?: fail(404, "分类不存在")
            tag.name = req.param("name")?.trim()?.takeIf { it.isNotEmpty() } ?: fail(400, "请输入分类名称")
            null
        }

        // ?topicIds=1,2: those topics in that order, as their owners see them.
        routes.get("/api/v1/topics") { req ->
            val topics = store.topics().topics
            req.param("topicIds").commaLongs().mapNotNull { topics[it] }.map { view(store, it, it.userId) }
        }

        // ?request=<message id>
        routes.post("/api/v1/messages/read") { req ->
            (store.topics().messages.firstOrNull { it.id == req.long("request") } ?: fail(404, "消息不存在")).isRead = 1
            null
        }

        // {messageTypes: "6,7", qaRoomIds, taskIds, topicIds (comma lists; absent: all)}: the user's unread
        // messages of those kinds, and for each topic asked for, its unread ones.
        routes.get("/api/v2/pub/users/{uid}/messages/count") { req ->
            val uid = req.pathLong("uid")
            val types = req.param("messageTypes").commaLongs()
            val rooms = req.param("qaRoomIds").commaLongs()
            val tasks = req.param("taskIds").commaLongs()
            val topicIds = req.param("topicIds").commaLongs()
            val unread = store.topics().messages.filter { m ->
                m.userId == uid && m.isRead == 0 && (types.isEmpty() || m.type.toLong() in types) &&
                    (rooms.isEmpty() || m.qaRoomId in rooms) && (tasks.isEmpty() || m.taskId.toLong() in tasks) &&
                    (topicIds.isEmpty() || m.topicId in topicIds)
            }
            linkedMapOf(
                "count" to unread.size,
                "details" to topicIds.map { id ->
                    linkedMapOf("id" to id, "unreadList" to unread.filter { it.topicId == id }.map { mapOf("type" to it.type) })
                }
            )
        }
    }

    /** The topics in the room of one category of the task; a student's own only. */
    private fun category(store: Store, req: Request, teacher: Boolean): List<QuestionView> {
        val (_, uid, task) = TopicsArea.context(store, req, teacher)
        val tagId = req.pathLong("tagId").toInt()
        return store.topics().topics.values
            .filter { it.taskId == task.taskId && it.status == 1 && it.tag == tagId && (teacher || it.userId == uid) }
            .map { view(store, it, uid) }
    }

    private fun detail(store: Store, req: Request, teacher: Boolean): QuestionView {
        val (_, uid, task) = TopicsArea.context(store, req, teacher)
        val topic = store.topics().topics[req.pathLong("topicId")]?.takeIf { it.taskId == task.taskId && (teacher || it.userId == uid) }
            ?: fail(404, "题目不存在")
        return view(store, topic, uid)
    }

    /** The student's own topic of the path, for a change by its owner. */
    private fun own(store: Store, req: Request): Topic {
        val (_, uid, task) = TopicsArea.context(store, req, teacher = false)
        val topic = store.topics().topics[req.pathLong("topicId")]?.takeIf { it.taskId == task.taskId } ?: fail(404, "题目不存在")
        if (topic.userId != uid) fail(403, "只能修改自己的题目")
        return topic
    }

    fun view(store: Store, t: Topic, asker: Long) = QuestionView(
        t.id, if (t.microCourseNum > 0) 1 else 0, t.isQuestion, t.isTypical, "", t.qaRoomId, "", t.sourceType,
        if (t.status == 2) 1 else 0, t.stuPaintUrl, t.tag, t.taskId, t.teacherPaintUrl, t.topicUrl, t.userId, t.userName,
        t.roles, t.microCourseNum,
        store.topics().messages.filter { it.topicId == t.id && it.userId == asker && it.isRead == 0 }.map { mapOf("type" to it.type) }
    )
}
