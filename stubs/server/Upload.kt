/*
 * Backend stand-in (see Server.kt): a teacher's upload of questions (pictures already in the file
 * store) into a task; they join the task's topics (Topics.kt) as sourceType 2, uncategorised.
 */
package server

/** As QuestionDetailBean reads it. */
data class QuestionDetailView(
    val id: Long, val isMicroCourse: Int, val isQuestion: Int, val isTypical: Int, val microCourse: String,
    val qaRoomId: Long, val questionId: String, val sourceType: Int, val status: Int, val stuPaintUrl: String?,
    val tag: Int, val taskId: Long, val teacherPaintUrl: String?, val topicUrl: String, val userId: Long,
    val userName: String, val roles: List<String>, val microCourseNum: Int, val unreadMessageRes: List<Map<String, Int>>
)

object UploadArea : Area {
    override fun register(routes: Router, store: Store) {
        // Body: a JSON list of UploadQuestionReqBean {code, questionId, sourceType, topicUrl}.
        routes.post("/api/v1/answerRoom/{roomId}/teacher/{uid}/task/{taskId}/topic/submit") { req ->
            val roomId = req.pathLong("roomId")
            val uid = req.pathLong("uid")
            store.activeMember(roomId, uid, teacher = true)
            val task = store.tasks().task(req.pathLong("taskId").toInt())
            if (task.qaRoomId != roomId) fail(404, "任务不存在")
            val urls = req.json?.takeIf { it.isJsonArray }?.asJsonArray
                ?.map { it.asJsonObject.get("topicUrl")?.asString?.takeIf(String::isNotBlank) ?: fail(400, "题目地址为空") }
                ?: fail(400, "参数错误")
            if (urls.isEmpty()) fail(400, "请选择题目")
            val uploaded = store.topics().topics.values.count { it.taskId == task.taskId && it.userId == uid }
            if (uploaded + urls.size > task.questionNum) fail(400, "您的传题数量已达上限！")
            urls.map { TopicsArea.add(store, roomId, task, uid, "teacher", it, 2) }.map {
                QuestionDetailView(it.id, 0, it.isQuestion, it.isTypical, "", it.qaRoomId, "", it.sourceType, it.status,
                    null, it.tag, it.taskId.toLong(), null, it.topicUrl, it.userId, it.userName, it.roles, 0, emptyList())
            }
        }
    }
}
