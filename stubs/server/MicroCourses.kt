/*
 * Backend stand-in (see Server.kt): the micro-courses recorded on a topic (a recording is a file in
 * the file store), their deletion and how long each student of the room watched them. A new
 * micro-course on a student's topic is a message (type 7) to that student, read when they play it.
 */
package server

import com.google.gson.JsonParser

class MicroCourse(val microCourseId: Long, val topicId: Long, val userId: Long) {
    var url = ""
    var cwpName = ""
    var duration = 0L
    /** Each viewing: the student and how long, in ms. */
    val views = ArrayList<Pair<Long, Long>>()
}

class MicroCourses {
    val courses = LinkedHashMap<Long, MicroCourse>()
}

fun Store.microCourses(): MicroCourses = part { MicroCourses() }

/** The micro-course a message of type 7 is about, from its content. */
fun TopicMessage.microCourseId(): Long? =
    runCatching { JsonParser.parseString(contentJson).asJsonObject.get("microCourseId")?.asLong }.getOrNull()

/** As MicroCourseJsonBean reads it; isUnread: the topic's owner has not played it yet. */
data class MicroCourseView(
    val duration: Long, val microCourseId: Long, val url: String, val cwpName: String, val topicId: Long,
    val allUserQuantity: Long, val viewUserQuantity: Long, val qaRoomId: Long, val taskId: Long, val userId: Long,
    val isUnread: Boolean
)

/** As MicroCourseViewInfo reads it: one student's viewings of a micro-course (viewDuration in ms). */
data class ViewInfoView(
    val remark: String, val userId: String, val userName: String, val viewDuration: Long, val viewTimes: Long,
    val viewUserQuantity: Long
)

object MicroCoursesArea : Area {
    override fun register(routes: Router, store: Store) {
        val base = "/api/v1/micro/course"

        routes.get("$base/topic/{topicId}") { req ->
            val topic = topic(store, req)
            store.microCourses().courses.values.filter { it.topicId == topic.id }.map { view(store, it) }
        }

        // Body: MicroCourseJsonBean {cwpName, url, duration, userId, ...}; POST adds, PUT changes microCourseId's.
        routes.post("$base/topic/{topicId}") { req ->
            val topic = topic(store, req)
            val uid = req.long("userId") ?: fail(400, "缺少参数: userId")
            store.activeMember(topic.qaRoomId, uid, teacher = true)
            val course = MicroCourse(store.nextId("microCourse"), topic.id, uid)
            fill(course, req)
            store.microCourses().courses[course.microCourseId] = course
            topic.microCourseNum++
            if (topic.userId != uid && "student" in topic.roles) {
                store.topics().messages.add(TopicMessage(store.nextId("message"), topic.userId, topic.qaRoomId, topic.taskId,
                    topic.id, 7, gson.toJson(mapOf("microCourseId" to course.microCourseId)), store.now()))
            }
            view(store, course)
        }

        routes.put("$base/topic/{topicId}") { req ->
            val topic = topic(store, req)
            val course = store.microCourses().courses[req.long("microCourseId")]?.takeIf { it.topicId == topic.id }
                ?: fail(404, "微课不存在")
            store.activeMember(topic.qaRoomId, req.long("userId") ?: 0L, teacher = true)
            fill(course, req)
            view(store, course)
        }

        routes.delete("$base/{id}") { req ->
            val course = store.microCourses().courses.remove(req.pathLong("id")) ?: fail(404, "微课不存在")
            store.topics().topics[course.topicId]?.let { it.microCourseNum = (it.microCourseNum - 1).coerceAtLeast(0) }
            store.topics().messages.removeIf { it.type == 7 && it.microCourseId() == course.microCourseId }
            null
        }

        // Every student of the room, watched or not.
        routes.get("$base/{id}/view") { req ->
            val course = course(store, req)
            val roomId = store.topics().topics[course.topicId]?.qaRoomId ?: fail(404, "题目不存在")
            val viewers = course.views.map { it.first }.toSet().size.toLong()
            store.activeMembers(roomId).filter { it.role == 3 }.map { m ->
                val mine = course.views.filter { it.first == m.userId }
                ViewInfoView("", m.userId.toString(), store.user(m.userId)?.name.orEmpty(), mine.sumOf { it.second }, mine.size.toLong(), viewers)
            }
        }

        // Body {userId, viewDuration (ms)}.
        routes.post("$base/{id}/view") { req ->
            val course = course(store, req)
            val duration = req.long("viewDuration")?.takeIf { it > 0 } ?: fail(400, "参数错误: viewDuration")
            course.views.add((req.long("userId") ?: fail(400, "缺少参数: userId")) to duration)
            null
        }
    }

    private fun topic(store: Store, req: Request): Topic =
        store.topics().topics[req.pathLong("topicId")] ?: fail(404, "题目不存在")

    private fun course(store: Store, req: Request): MicroCourse =
        store.microCourses().courses[req.pathLong("id")] ?: fail(404, "微课不存在")

    private fun fill(course: MicroCourse, req: Request) {
        course.url = req.param("url")?.takeIf { it.isNotBlank() } ?: fail(400, "微课地址为空")
        course.cwpName = req.param("cwpName").orEmpty()
        course.duration = req.long("duration") ?: 0L
    }

    fun view(store: Store, course: MicroCourse): MicroCourseView {
        val topic = store.topics().topics[course.topicId] ?: fail(404, "题目不存在")
        val unread = store.topics().messages.any {
            it.type == 7 && it.userId == topic.userId && it.isRead == 0 && it.microCourseId() == course.microCourseId
        }
        return MicroCourseView(course.duration, course.microCourseId, course.url, course.cwpName, topic.id,
            store.studentCount(topic.qaRoomId).toLong(), course.views.map { it.first }.toSet().size.toLong(),
            topic.qaRoomId, topic.taskId.toLong(), course.userId, unread)
    }
}
