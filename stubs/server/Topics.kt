/*
 * Backend stand-in (see Server.kt): the topics (questions) of a task and the messages about them —
 * a student's submission, the room's topics by category for a teacher or a student (own only),
 * the submit and upload quotas, tagging and returning (打回) by the teacher, a student deleting
 * one, the messages list and marking messages read.
 */
package server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** sourceType: 1 submitted by a student, 2 uploaded by a teacher; status: 1 in the room, 2 returned. tag 0: none. */
class Topic(
    val id: Long, val qaRoomId: Long, val taskId: Int, val userId: Long, val userName: String,
    val roles: List<String>, val topicUrl: String, val sourceType: Int
) {
    var status = 1
    var tag = 0
    var isTypical = 0
    var isQuestion = 0
    /** The uploaded strokes files (Files.kt) of the teacher's correction and of the student's writing. */
    var teacherPaintUrl = ""
    var stuPaintUrl = ""
    /** How many micro-courses it has. */
    var microCourseNum = 0
}

/** A message to [userId] about a topic; type 5 returned, 6 corrected (strokes), 7 micro-course. */
class TopicMessage(
    val id: Long, val userId: Long, val qaRoomId: Long, val taskId: Int, val topicId: Long, val type: Int,
    val contentJson: String, val time: Long
) {
    var isRead = 0
}

class Topics {
    val topics = LinkedHashMap<Long, Topic>()
    val messages = ArrayList<TopicMessage>()
}

fun Store.topics(): Topics = part { Topics() }

/** As ResTopic.TopicInfo reads it. */
data class TopicInfoView(
    val id: Long, val qaRoomId: Long, val topicUrl: String, val userId: Long, val userName: String,
    val unreadMessageRes: List<Map<String, Int>>
)

data class TagView(val id: Int, val name: String, val topicNum: Int, val unreadNum: Int)

data class TopicNumView(val id: Long, val name: String, val topicNum: Int)

data class MessageView(
    val id: Long, val userId: Long, val qaRoomId: Long, val taskId: Int, val type: Int, val isRead: Int,
    val contentJson: String, val createTime: String, val updateTime: String
)

object TopicsArea : Area {
    private val TYPES = listOf(0 to "全部题目", 1 to "典型题", 2 to "有疑问")

    override fun register(routes: Router, store: Store) {
        val base = "/api/v1/answerRoom/{roomId}"

        routes.get("$base/teacher/{uid}/task/{taskId}/topic") { req -> topicList(store, req, teacher = true) }
        routes.get("$base/stu/{uid}/task/{taskId}/topic") { req -> topicList(store, req, teacher = false) }

        // Body: a JSON list of {topicUrl}, the student's pictures.
        routes.post("$base/stu/{uid}/task/{taskId}/topic") { req ->
            val (roomId, uid, task) = context(store, req, teacher = false)
            if (task.status != 0) fail(400, "任务已关闭")
            if (store.now() > task.submitEndTime) fail(400, "已过上交截止时间")
            val urls = req.json?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { it.asJsonObject.get("topicUrl")?.asString }
                ?: fail(400, "参数错误")
            if (urls.isEmpty()) fail(400, "请选择题目")
            if (urls.size > remain(store, task, uid)) fail(400, "已达教师设置的最多交题数量")
            urls.forEach { add(store, roomId, task, uid, "student", it, 1) }
            null
        }

        routes.get("$base/stu/{uid}/task/{taskId}/topic/check") { req ->
            val (_, uid, task) = context(store, req, teacher = false)
            mapOf("topicRemainNumber" to if (task.status != 0) 0 else remain(store, task, uid))
        }

        routes.get("$base/teacher/{uid}/task/{taskId}/topic/remain") { req ->
            val (_, uid, task) = context(store, req, teacher = true)
            mapOf("topicRemainNumber" to remain(store, task, uid))
        }

        // {opt, topicIds, value}: opt 1 tags ("topicId:tagId;...", tag 0 none), opt 2 sets typical ("1") or not,
        // opt 3 returns topicIds to their students, opt 4 saves the teacher's strokes (value: the file's URL,
        // a correction message to the student), opt 8 deletes the teacher's own topics.
        routes.post("$base/teacher/{uid}/task/{taskId}/topic") { req ->
            val (roomId, uid, task) = context(store, req, teacher = true)
            val topics = store.topics()
            fun topic(id: Long?) = topics.topics[id]?.takeIf { it.taskId == task.taskId && it.status == 1 } ?: fail(404, "题目不存在")
            when (req.int("opt")) {
                1 -> req.param("value").orEmpty().split(";").filter { it.isNotBlank() }.forEach { pair ->
                    val (topicId, tagId) = pair.split(":").map { it.trim().toLongOrNull() ?: fail(400, "参数错误") }
                    if (tagId != 0L && store.tasks().tagsOf(task.taskId).none { it.id.toLong() == tagId }) fail(404, "分类不存在")
                    topic(topicId).tag = tagId.toInt()
                }
                3 -> req.longList("topicIds").map(::topic).forEach {
                    it.status = 2
                    topics.messages.add(TopicMessage(store.nextId("message"), it.userId, roomId, task.taskId, it.id, 5,
                        gson.toJson(mapOf("topicId" to it.id.toString())), store.now()))
                }
                2 -> req.longList("topicIds").map(::topic).forEach { it.isTypical = if (req.param("value") == "1") 1 else 0 }
                4 -> req.longList("topicIds").map(::topic).forEach {
                    it.teacherPaintUrl = req.param("value").orEmpty()
                    if (it.teacherPaintUrl.isNotEmpty() && it.userId != uid) {
                        topics.messages.add(TopicMessage(store.nextId("message"), it.userId, roomId, task.taskId, it.id, 6, "{}", store.now()))
                    }
                }
                8 -> req.longList("topicIds").map(::topic).forEach {
                    if (it.userId != uid) fail(403, "只能删除自己的题目")
                    topics.topics.remove(it.id)
                    topics.messages.removeIf { m -> m.topicId == it.id }
                }
                else -> fail(400, "不支持的操作")
            }
            null
        }

        routes.delete("$base/stu/{uid}/task/{taskId}/topic/{topicId}") { req ->
            val (_, uid, task) = context(store, req, teacher = false)
            val topics = store.topics()
            val topic = topics.topics[req.pathLong("topicId")]?.takeIf { it.taskId == task.taskId } ?: fail(404, "题目不存在")
            if (topic.userId != uid) fail(403, "只能删除自己的题目")
            topics.topics.remove(topic.id)
            topics.messages.removeIf { it.topicId == topic.id }
            null
        }

        // {page, size, messageTypes ("5,6"), qaRoomId, taskId, userId, read (0 unread, 1 read, absent all)}
        routes.get("/api/v1/messages") { req ->
            val types = req.param("messageTypes").commaLongs()
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            store.topics().messages.filter { m ->
                m.userId == req.long("userId") && (types.isEmpty() || m.type.toLong() in types) &&
                    req.long("qaRoomId")?.let { it == m.qaRoomId } != false &&
                    req.long("taskId")?.let { it == m.taskId.toLong() } != false &&
                    req.int("read")?.let { it == m.isRead } != false
            }.map {
                val time = format.format(Date(it.time))
                MessageView(it.id, it.userId, it.qaRoomId, it.taskId, it.type, it.isRead, it.contentJson, time, time)
            }.pageView(req.int("page"), req.int("size"))
        }

        // {type: [types], qaRoomIds, taskIds, topicIds, userId, microCourseIds}; a missing list matches all.
        routes.post("/api/v2/messages/read") { req ->
            val types = req.longList("type")
            val rooms = req.longList("qaRoomIds")
            val tasks = req.longList("taskIds")
            val topicIds = req.longList("topicIds")
            val courses = req.longList("microCourseIds")
            store.topics().messages.filter { m ->
                m.userId == req.long("userId") && (types.isEmpty() || m.type.toLong() in types) &&
                    (rooms.isEmpty() || m.qaRoomId in rooms) && (tasks.isEmpty() || m.taskId.toLong() in tasks) &&
                    (topicIds.isEmpty() || m.topicId in topicIds) && (courses.isEmpty() || m.microCourseId() in courses)
            }.forEach { it.isRead = 1 }
            null
        }
    }

    /** The room id, the user id and the task of the path; writes need an active member of the role. */
    fun context(store: Store, req: Request, teacher: Boolean): Triple<Long, Long, Task> {
        val roomId = req.pathLong("roomId")
        val uid = req.pathLong("uid")
        if (req.method == "GET") store.memberOf(roomId, uid) else store.activeMember(roomId, uid, teacher)
        val task = store.tasks().task(req.pathLong("taskId").toInt())
        if (task.qaRoomId != roomId) fail(404, "任务不存在")
        return Triple(roomId, uid, task)
    }

    /** How many more topics [uid] may add to the task: its per-person count less what they added. */
    private fun remain(store: Store, task: Task, uid: Long): Int =
        (task.questionNum - store.topics().topics.values.count { it.taskId == task.taskId && it.userId == uid }).coerceAtLeast(0)

    fun add(store: Store, roomId: Long, task: Task, uid: Long, role: String, url: String, sourceType: Int): Topic {
        val topic = Topic(store.nextId("topic"), roomId, task.taskId, uid, store.user(uid)?.name.orEmpty(), listOf(role), url, sourceType)
        store.topics().topics[topic.id] = topic
        return topic
    }

    /**
     * ResTopic.Data: the categories with their topics' and the user's unread counts, the topics of
     * no category, and the filters' choices. A student sees only their own topics; stuId/userId and
     * type (1 typical, 2 doubt) narrow what is shown, not the filters' counts.
     */
    private fun topicList(store: Store, req: Request, teacher: Boolean): Any {
        val (roomId, uid, task) = context(store, req, teacher)
        val topics = store.topics()
        val all = topics.topics.values.filter { it.taskId == task.taskId && it.status == 1 && (teacher || it.userId == uid) }
        val stuId = if (teacher) req.long("stuId") else null
        val type = req.int("type") ?: 0
        val shown = all.filter { t -> (stuId == null || t.userId == stuId) && matches(t, type) }
        fun unread(t: Topic) = topics.messages.filter { it.topicId == t.id && it.userId == uid && it.isRead == 0 }
        val students = if (teacher) store.activeMembers(roomId).filter { it.role == 3 }.map { it.userId } else listOf(uid)
        return linkedMapOf(
            "taskTagRes" to store.tasks().tagsOf(task.taskId).map { tag ->
                val inTag = shown.filter { it.tag == tag.id }
                TagView(tag.id, tag.name, inTag.size, inTag.sumOf { unread(it).size })
            },
            "noTagTopicInfoRes" to shown.filter { it.tag == 0 }.map { t ->
                TopicInfoView(t.id, t.qaRoomId, t.topicUrl, t.userId, t.userName, unread(t).map { mapOf("type" to it.type) })
            },
            "stuTopicNumRes" to students.map { id -> TopicNumView(id, store.user(id)?.name.orEmpty(), all.count { it.userId == id }) },
            "typeTopicNumRes" to TYPES.map { (id, name) -> TopicNumView(id.toLong(), name, all.count { matches(it, id) }) }
        )
    }

    private fun matches(topic: Topic, type: Int) = when (type) {
        1 -> topic.isTypical == 1
        2 -> topic.isQuestion == 1
        else -> true
    }
}
