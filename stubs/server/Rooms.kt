/*
 * Backend stand-in (see Server.kt): Q&A rooms — create, update, dismiss, basic info, members,
 * exit and kick-off, and the history lists of rooms left or dismissed.
 */
package server

/** A member as RoomMemberInfo reads it. */
data class MemberView(val avatar: String, val role: Int, val userId: Long, val userName: String, val memberId: Long)

object RoomsArea : Area {
    override fun register(routes: Router, store: Store) {
        // Body: CreateOrUpdateRoomReqBean. The creator (teacherId) becomes the owner member.
        routes.post("/api/v1/pub/rooms") { req ->
            val room = Room(store.nextId("room"), store.now())
            fill(room, req)
            room.teacherId = req.long("teacherId") ?: fail(400, "缺少参数: teacherId")
            room.teacherName = req.param("teacherName").orEmpty()
            room.ownerAvatar = req.param("ownerAvatar").orEmpty()
            room.ownerName = req.param("ownerName").orEmpty()
            room.status = req.int("status") ?: 0
            store.rooms[room.qaRoomId] = room
            store.members.add(Member(store.nextId("member"), room.qaRoomId, room.teacherId, 1, room.createTime))
            store.view(room)
        }

        // Body: the whole CreateOrUpdateRoomReqBean; the owner stays as created.
        routes.patch("/api/v1/pub/rooms") { req ->
            val room = store.openRoom(req.long("qaRoomId"))
            fill(room, req)
            store.view(room)
        }

        // {qaRoomId, teacherId}
        routes.delete("/api/v1/pub/rooms") { req ->
            val room = store.openRoom(req.long("qaRoomId"))
            if (req.long("teacherId") != room.teacherId) fail(403, "只有创建者可以解散答疑室")
            room.dismissTime = store.now()
            null
        }

        routes.get("/api/v1/pub/rooms/{roomId}") { req -> store.view(store.room(req.pathLong("roomId"))) }

        routes.get("/api/v1/pub/rooms/{roomId}/members") { req -> members(store, store.room(req.pathLong("roomId"))) }

        // {memberId, operatorId, qaRoomId}; answers the members left.
        routes.patch("/api/v1/pub/rooms/exit") { req -> leave(store, req) }
        routes.patch("/api/v1/pub/rooms/kick_off") { req -> leave(store, req) }

        routes.get("/api/v1/pub/teachers/{uid}/rooms/history") { req -> history(store, req, teacher = true) }
        routes.get("/api/v1/pub/students/{uid}/rooms/history") { req -> history(store, req, teacher = false) }
    }

    /** Copies the room's own fields that the request carries. */
    private fun fill(room: Room, req: Request) {
        req.param("name")?.let { room.name = it }
        req.param("description")?.let { room.description = it }
        req.int("publicTag")?.let { room.publicTag = it }
        req.int("stuCapacity")?.let { room.stuCapacity = it }
        req.long("subjectId")?.let { room.subjectId = it }
        req.param("subjectName")?.let { room.subjectName = it }
        req.int("stageId")?.let { room.stageId = it }
        req.param("stageName")?.let { room.stageName = it }
        req.int("termId")?.let { room.termId = it }
        req.param("termName")?.let { room.termName = it }
        req.int("bookVersion")?.let { room.bookVersion = it }
        req.param("bookVersionName")?.let { room.bookVersionName = it }
    }

    fun members(store: Store, room: Room): List<MemberView> = store.activeMembers(room.qaRoomId).map {
        val user = store.user(it.userId)
        MemberView(
            user?.avatar.orEmpty(), it.role, it.userId,
            user?.name ?: if (it.role == 1) room.ownerName else "", it.memberId
        )
    }

    private fun leave(store: Store, req: Request): List<MemberView> {
        val room = store.openRoom(req.long("qaRoomId"))
        val memberId = req.long("memberId")
        val member = store.members.find { it.memberId == memberId && it.qaRoomId == room.qaRoomId && it.active }
            ?: fail(404, "成员不存在")
        if (member.role == 1) fail(400, "创建者不能退出答疑室")
        member.leftTime = store.now()
        return members(store, room)
    }

    /**
     * Rooms the user was in (teacher endpoint: as owner or teacher; student endpoint: as student)
     * that are dismissed (historyStatus 2) or that the user left or was removed from (1), latest
     * first; searchContent (the search field of students' names) keeps the rooms that had a student
     * of that name.
     */
    private fun history(store: Store, req: Request, teacher: Boolean): List<RoomView> {
        val uid = req.pathLong("uid")
        val search = req.param("searchContent").orEmpty()
        return store.rooms.values.mapNotNull { room ->
            val mine = store.members.filter { it.qaRoomId == room.qaRoomId && it.userId == uid && (it.role == 3) != teacher }
            when {
                mine.isEmpty() || !hadStudent(store, room, search) -> null
                room.dismissed -> Triple(room, 2, room.dismissTime!!)
                mine.any { it.active } -> null
                else -> Triple(room, 1, mine.maxOf { it.leftTime!! })
            }
        }
            .sortedByDescending { it.third }
            .page(req.int("page"), req.int("size"))
            .map { store.view(it.first, it.second) }
    }

    private fun hadStudent(store: Store, room: Room, name: String): Boolean = name.isEmpty() ||
        store.members.any { it.qaRoomId == room.qaRoomId && it.role == 3 && store.user(it.userId)?.name.orEmpty().contains(name) }
}
