/*
 * Backend stand-in (see Server.kt): joining rooms — searching students to invite, invitations, the
 * join message list, agree and refuse, marking join messages read.
 */
package server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** As MessageInfo reads it: the latest join message between a student and a room. */
data class MessageDto(val status: Int, val senderId: Long, val recvId: Long, val type: Int)

/** As InvitationStuInfo reads it. */
data class StudentView(val userId: Long, val name: String, val logonName: String, val avatar: String, val messageDto: MessageDto?)

/** As MsgListInfo reads it; userId and avatar are the sender's. */
data class MsgView(
    val avatar: String,
    val eventId: Long,
    val messageId: Long,
    val isMyself: Boolean,
    val isUnread: Boolean,
    val isRead: Int,
    val recvId: Long,
    val recvName: String,
    val senderId: Long,
    val senderName: String,
    val userId: Long,
    val status: Int,
    val time: String,
    val qaRoomName: String,
    val type: Int
)

object JoinArea : Area {
    override fun register(routes: Router, store: Store) {
        // {keyword, page, size, roomId}: students whose name or account contains the keyword.
        routes.get("/api/v1/user/searchStu") { req ->
            val keyword = req.param("keyword").orEmpty().trim()
            val roomId = req.long("roomId")
            store.users.values
                .filter { !it.isTeacher && (it.name.contains(keyword) || it.logonName.contains(keyword, ignoreCase = true)) }
                .pageView(req.int("page"), req.int("size"))
                .let { page ->
                    PageView(page.currPage, page.pageSize, page.totalCount, page.totalPage, page.list.map {
                        StudentView(it.userId, it.name, it.logonName, it.avatar, roomId?.let { id -> messageDto(store, id, it.userId) })
                    })
                }
        }

        // Body: InviteStuReq {type, qaRoomId, receiverId, receiverName, senderId, senderName}.
        routes.post("/api/v1/pub/rooms/{roomId}/invitation") { req ->
            val room = store.openRoom(req.pathLong("roomId"))
            val receiverId = req.long("receiverId") ?: fail(400, "缺少参数: receiverId")
            val student = store.user(receiverId)?.takeIf { !it.isTeacher } ?: fail(404, "学生不存在")
            val senderId = req.long("senderId") ?: fail(400, "缺少参数: senderId")
            if (store.activeMembers(room.qaRoomId).any { it.userId == receiverId }) fail(400, "该学生已在答疑室中")
            if (store.joinEvents.values.any { it.qaRoomId == room.qaRoomId && it.receiverId == receiverId && it.status == 10 }) {
                fail(400, "已邀请，待对方确认")
            }
            if (store.studentCount(room.qaRoomId) >= room.stuCapacity) fail(400, "答疑室人数已满")
            val event = JoinEvent(
                store.nextId("event"), req.int("type") ?: 1, room.qaRoomId,
                senderId, req.param("senderName") ?: store.user(senderId)?.name.orEmpty(),
                receiverId, req.param("receiverName") ?: student.name, store.now()
            )
            event.readBy.add(senderId)
            store.joinEvents[event.eventId] = event
            null
        }

        // {page, size, qaRoomId or roomId (0 = all rooms)}: the join messages the user sent or got,
        // unread first, then latest first.
        routes.get("/api/v2/pub/users/{uid}/messages") { req ->
            val uid = req.pathLong("uid")
            val roomId = req.long("qaRoomId") ?: req.long("roomId") ?: 0L
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
            store.joinEvents.values
                .filter { (it.senderId == uid || it.receiverId == uid) && (roomId == 0L || it.qaRoomId == roomId) }
                .sortedWith(compareBy<JoinEvent> { uid in it.readBy }.thenByDescending { it.eventId })
                .pageView(req.int("page"), req.int("size"))
                .let { page ->
                    PageView(page.currPage, page.pageSize, page.totalCount, page.totalPage, page.list.map {
                        val unread = uid !in it.readBy
                        MsgView(
                            store.user(it.senderId)?.avatar.orEmpty(), it.eventId, it.eventId, it.senderId == uid,
                            unread, if (unread) 0 else 1, it.receiverId, it.receiverName, it.senderId, it.senderName,
                            it.senderId, store.statusOf(it), format.format(Date(it.time)),
                            store.rooms[it.qaRoomId]?.name.orEmpty(), it.type
                        )
                    })
                }
        }

        // ?joinEventId=; the method is not fixed by the app, so any of these is taken.
        for (method in listOf("GET", "POST", "PUT", "PATCH")) {
            routes.on(method, "/api/v1/pub/operator/{operatorId}/agree2Room") { req -> handle(store, req, agree = true) }
            routes.on(method, "/api/v1/pub/operator/{operatorId}/reject2Room") { req -> handle(store, req, agree = false) }
        }

        // {userId, eventIds or messageIds (none = all), qaRoomId or roomId (0 = all rooms)}
        for (method in listOf("POST", "PUT", "PATCH")) {
            routes.on(method, "/api/v1/join/message/read") { req ->
                val uid = req.long("userId") ?: fail(400, "缺少参数: userId")
                val ids = req.longList("eventIds") + req.longList("messageIds")
                val roomId = req.long("qaRoomId") ?: req.long("roomId") ?: 0L
                store.joinEvents.values
                    .filter { (it.senderId == uid || it.receiverId == uid) && (ids.isEmpty() || it.eventId in ids) }
                    .filter { roomId == 0L || it.qaRoomId == roomId }
                    .forEach { it.readBy.add(uid) }
                null
            }
        }
    }

    /**
     * The latest join message between the student and the room, for the invite row; none when the
     * student joined and has since left, so they can be invited again.
     */
    private fun messageDto(store: Store, roomId: Long, studentId: Long): MessageDto? {
        val event = store.joinEvents.values
            .filter { it.qaRoomId == roomId && (it.receiverId == studentId || it.senderId == studentId) }
            .maxByOrNull { it.eventId } ?: return null
        val status = store.statusOf(event)
        if (status == 20 && store.activeMembers(roomId).none { it.userId == studentId }) return null
        return MessageDto(status, event.senderId, event.receiverId, event.type)
    }

    /**
     * Agree adds the student (the invited one, or the applicant) as a member; refuse only records it.
     * Code 1006 (the app shows the message as expired) answers a message whose room is dismissed.
     */
    private fun handle(store: Store, req: Request, agree: Boolean): Any? {
        val operatorId = req.pathLong("operatorId")
        val event = store.joinEvents[req.long("joinEventId")] ?: fail(404, "消息不存在")
        val room = store.rooms[event.qaRoomId]
        if (room == null || room.dismissed) fail(1006, "答疑室已解散")
        if (event.status != 10) fail(400, "该消息已处理")
        if (agree) {
            val studentId = if (event.type == 3) event.senderId else event.receiverId
            if (store.activeMembers(room.qaRoomId).none { it.userId == studentId }) {
                if (store.studentCount(room.qaRoomId) >= room.stuCapacity) fail(400, "答疑室人数已满")
                store.members.add(Member(store.nextId("member"), room.qaRoomId, studentId, 3, store.now()))
            }
            event.status = 20
        } else {
            event.status = 30
        }
        event.readBy.add(operatorId)
        return null
    }
}
