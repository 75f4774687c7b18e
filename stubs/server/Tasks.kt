/*
 * Backend stand-in (see Server.kt): a room's tasks (publish, edit, the latest, the list, open and
 * close) and each task's categories (tags). A new task gets four categories.
 */
package server

/** status: 0 open, 1 closed. Times are epoch milliseconds. */
class Task(val taskId: Int, val qaRoomId: Long) {
    var desc = ""
    var live = 0
    var liveTime = 0L
    var questionNum = 0
    var submitEndTime = 0L
    var status = 0
}

class Tag(val id: Int, val taskId: Int, var name: String)

/** As TaskInfo reads it. */
data class TaskView(
    val taskId: Int, val desc: String, val live: Int, val liveTime: Long, val questionNum: Int,
    val submitEndTime: Long, val status: Int, val userIds: List<Int>?
)

class Tasks {
    val tasks = LinkedHashMap<Int, Task>()
    val tags = ArrayList<Tag>()

    fun task(id: Int?): Task = tasks[id] ?: fail(404, "任务不存在")

    fun tagsOf(taskId: Int): List<Tag> = tags.filter { it.taskId == taskId }
}

fun Store.tasks(): Tasks = part { Tasks() }

/** The member [uid] is or was in the room (reading a room in the history is allowed too). */
fun Store.memberOf(roomId: Long, uid: Long): Member =
    members.filter { it.qaRoomId == roomId && it.userId == uid }.maxByOrNull { it.memberId } ?: fail(403, "不是答疑室成员")

/** [uid] is in the room now, the room is not dismissed, and the user is a teacher there or not. */
fun Store.activeMember(roomId: Long, uid: Long, teacher: Boolean): Member {
    openRoom(roomId)
    val member = memberOf(roomId, uid)
    if (!member.active) fail(403, "已不在答疑室中")
    if ((member.role != 3) != teacher) fail(403, if (teacher) "只有老师可以操作" else "只有学生可以操作")
    return member
}

object TasksArea : Area {
    private val TAG_NAMES = listOf("分类一", "分类二", "分类三", "分类四")

    override fun register(routes: Router, store: Store) {
        val base = "/api/v1/task/users/{uid}/room/{roomId}"

        // Body: TaskInfo; the answer is ResCreateTask.data.
        routes.post("$base/task") { req ->
            val roomId = req.pathLong("roomId")
            store.activeMember(roomId, req.pathLong("uid"), teacher = true)
            val tasks = store.tasks()
            val task = Task(store.nextId("task").toInt(), roomId)
            fill(task, req)
            tasks.tasks[task.taskId] = task
            TAG_NAMES.forEach { tasks.tags.add(Tag(store.nextId("tag").toInt(), task.taskId, it)) }
            linkedMapOf("classroomId" to "", "targetType" to 0, "taskId" to task.taskId)
        }

        // Body: the whole TaskInfo of the task to change; its status stays.
        routes.put("$base/task") { req ->
            val roomId = req.pathLong("roomId")
            store.activeMember(roomId, req.pathLong("uid"), teacher = true)
            val task = store.tasks().task(req.int("taskId"))
            if (task.qaRoomId != roomId) fail(404, "任务不存在")
            fill(task, req)
            linkedMapOf("classroomId" to "", "targetType" to 0, "taskId" to task.taskId)
        }

        routes.get("$base/recent_task") { req ->
            val roomId = req.pathLong("roomId")
            store.memberOf(roomId, req.pathLong("uid"))
            store.tasks().tasks.values.lastOrNull { it.qaRoomId == roomId }?.let(::view) ?: fail(404, "暂无任务")
        }

        // Latest first; this list's pages start at 1 (the app asks for page 1 first).
        routes.get("$base/tasks") { req ->
            val roomId = req.pathLong("roomId")
            store.memberOf(roomId, req.pathLong("uid"))
            store.tasks().tasks.values.filter { it.qaRoomId == roomId }.reversed()
                .page((req.int("page") ?: 1) - 1, req.int("size")).map(::view)
        }

        routes.get("$base/task/{taskId}") { req ->
            val roomId = req.pathLong("roomId")
            store.memberOf(roomId, req.pathLong("uid"))
            store.tasks().task(req.pathLong("taskId").toInt()).takeIf { it.qaRoomId == roomId }?.let(::view)
                ?: fail(404, "任务不存在")
        }

        routes.post("/api/v1/task/{taskId}/open") { req -> store.tasks().task(req.pathLong("taskId").toInt()).status = 0; null }
        routes.post("/api/v1/task/{taskId}/close") { req -> store.tasks().task(req.pathLong("taskId").toInt()).status = 1; null }

        routes.get("/api/v1/tag/task/{taskId}/tag") { req ->
            store.tasks().tagsOf(req.pathLong("taskId").toInt()).map { linkedMapOf("id" to it.id, "name" to it.name) }
        }
    }

    private fun fill(task: Task, req: Request) {
        val questionNum = req.int("questionNum") ?: 0
        if (questionNum !in 1..20) fail(400, "每人上交题目数量应为1-20题")
        val desc = req.param("desc").orEmpty().trim()
        if (desc.isEmpty()) fail(400, "请输入本次任务要求说明")
        val submitEndTime = req.long("submitEndTime") ?: 0L
        if (submitEndTime <= 0) fail(400, "请输入上交截止日期")
        task.desc = desc
        task.questionNum = questionNum
        task.submitEndTime = submitEndTime
        task.live = req.int("live") ?: 0
        task.liveTime = if (task.live == 0) 0L else req.long("liveTime") ?: 0L
    }

    fun view(task: Task) = TaskView(
        task.taskId, task.desc, task.live, task.liveTime, task.questionNum, task.submitEndTime, task.status, null
    )
}
