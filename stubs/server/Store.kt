/*
 * In-memory state of the backend stand-in (see Server.kt): users, subjects, stages, terms and books
 * from /server/seed.json; rooms, members and join messages as the app creates them.
 */
package server

import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

// Seed shapes. Every parameter has a default, so Gson keeps it for a field the file leaves out.

class School(val schoolId: Long = 0, val schoolName: String = "")

/** One stage (gradeType, as a string) and subject pair a teacher teaches. */
class Ability(val stage: String = "", val subject: Int = 0)

class User(
    val userId: Long = 0,
    /** "teacher" or "student", as the platform's user roles. */
    val role: String = "",
    val name: String = "",
    val logonName: String = "",
    val avatar: String = "",
    val grade: Int = 0,
    val schoolId: Long = 0,
    val teacherAbilities: List<Ability> = emptyList()
) {
    val isTeacher: Boolean get() = role != "student"
}

class Subject(val subjectId: Int = 0, val subjectName: String = "")

/** A term (the app's "grade": gradeId, gradeName). */
class Term(val gradeId: Int = 0, val gradeName: String = "")

/** A stage (gradeType 1 小学, 2 初中, 3 高中), the subjects taught in it and its terms. */
class Stage(
    val gradeType: Int = 0,
    val subjectIds: List<Int> = emptyList(),
    val gradeResList: List<Term> = emptyList()
)

/** A textbook; textBookVersion is the version id a room stores as bookVersion, bookName its name. */
class Book(
    val bookId: String = "",
    val bookName: String = "",
    val subjectId: Int = 0,
    val gradeId: Int = 0,
    val textBookVersion: Int = 0,
    val bookCoverUrl: String = "",
    val status: Int = 1
)

class Seed(
    val school: School = School(),
    val users: List<User> = emptyList(),
    val subjects: List<Subject> = emptyList(),
    val stages: List<Stage> = emptyList(),
    val books: List<Book> = emptyList()
)

// What the app creates.

class Room(val qaRoomId: Long, val createTime: Long) {
    var name = ""
    var description = ""
    var publicTag = 0
    var stuCapacity = 0
    var subjectId = 0L
    var subjectName = ""
    var stageId = 0
    var stageName = ""
    var termId = 0
    var termName = ""
    var bookVersion = 0
    var bookVersionName = ""
    var teacherId = 0L
    var teacherName = ""
    var ownerAvatar = ""
    var ownerName = ""
    var status = 0
    var dismissTime: Long? = null
    val dismissed: Boolean get() = dismissTime != null
}

/** role: 1 owner, 2 teacher, 3 student. Leaving (exit or kick) sets leftTime. */
class Member(val memberId: Long, val qaRoomId: Long, val userId: Long, val role: Int, val joinTime: Long) {
    var leftTime: Long? = null
    val active: Boolean get() = leftTime == null
}

/**
 * A join message: type 1 a teacher's invitation, 3 a student's application.
 * status: 10 pending, 20 agreed, 30 refused (40, expired, is worked out: see Store.statusOf).
 */
class JoinEvent(
    val eventId: Long,
    val type: Int,
    val qaRoomId: Long,
    val senderId: Long,
    val senderName: String,
    val receiverId: Long,
    val receiverName: String,
    val time: Long
) {
    var status = 10
    val readBy = HashSet<Long>()
}

/** A room as ResRooms.Data and CreateOrUpdateRoomReqBean read it; historyStatus 1 left, 2 dismissed. */
data class RoomView(
    val qaRoomId: Long,
    val name: String,
    val description: String,
    val publicTag: Int,
    val stuCapacity: Int,
    val existingCapacity: Int,
    val teacherNum: Int,
    val subjectId: Long,
    val subjectName: String,
    val stageId: Int,
    val stageName: String,
    val termId: Int,
    val termName: String,
    val bookVersion: Int,
    val bookVersionName: String,
    val teacherId: Long,
    val teacherName: String,
    val ownerAvatar: String,
    val ownerName: String,
    val status: Int,
    val historyStatus: Int,
    val createTime: Long
)

class Store(seed: Seed) {
    val school = seed.school
    val users: Map<Long, User> = seed.users.associateBy { it.userId }
    val subjects = seed.subjects
    val stages = seed.stages
    val books = seed.books

    val rooms = LinkedHashMap<Long, Room>()
    val members = ArrayList<Member>()
    val joinEvents = LinkedHashMap<Long, JoinEvent>()

    private val counters = HashMap<String, Long>()
    private val parts = HashMap<Class<*>, Any>()

    /** Next id of a kind ("room", "member", "event", ...), from 1. */
    fun nextId(kind: String): Long = (counters[kind] ?: 0L).plus(1).also { counters[kind] = it }

    /** An area's own state, made on first use; one per store, so per server. */
    fun <T : Any> part(type: Class<T>, create: () -> T): T = type.cast(parts.getOrPut(type, create))

    inline fun <reified T : Any> part(noinline create: () -> T): T = part(T::class.java, create)

    fun now(): Long = System.currentTimeMillis()

    fun user(id: Long?): User? = users[id]

    /** A room, dismissed or not; 404 when there is none. */
    fun room(id: Long?): Room = rooms[id] ?: fail(404, "答疑室不存在")

    /** A room that is not dismissed; 404 otherwise. */
    fun openRoom(id: Long?): Room = room(id).also { if (it.dismissed) fail(404, "答疑室已解散") }

    /** Members still in the room: owner first, then teachers, then students, each by joining order. */
    fun activeMembers(roomId: Long): List<Member> =
        members.filter { it.qaRoomId == roomId && it.active }.sortedWith(compareBy({ it.role }, { it.memberId }))

    fun studentCount(roomId: Long): Int = activeMembers(roomId).count { it.role == 3 }

    /** The status the app sees: a pending message whose room is gone is expired (40). */
    fun statusOf(event: JoinEvent): Int =
        if (event.status == 10 && rooms[event.qaRoomId]?.dismissed != false) 40 else event.status

    fun view(room: Room, historyStatus: Int = 0): RoomView {
        val active = activeMembers(room.qaRoomId)
        return RoomView(
            room.qaRoomId, room.name, room.description, room.publicTag, room.stuCapacity,
            active.count { it.role == 3 }, active.count { it.role != 3 },
            room.subjectId, room.subjectName, room.stageId, room.stageName, room.termId, room.termName,
            room.bookVersion, room.bookVersionName, room.teacherId, room.teacherName,
            room.ownerAvatar, room.ownerName, room.status, historyStatus, room.createTime
        )
    }

    companion object {
        fun fromJson(json: String): Store = Store(gson.fromJson(json, Seed::class.java))

        /** The store seeded from /server/seed.json on the class path. */
        fun fromSeed(): Store {
            val stream = Store::class.java.getResourceAsStream("/server/seed.json")
                ?: error("/server/seed.json is not on the class path")
            return InputStreamReader(stream, StandardCharsets.UTF_8).use { fromJson(it.readText()) }
        }
    }
}
