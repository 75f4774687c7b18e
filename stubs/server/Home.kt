/*
 * Backend stand-in (see Server.kt): what the start and home screens ask for — the signed-in user,
 * subjects, stages and terms, books, the user's rooms and the count of join messages awaiting them.
 */
package server

object HomeArea : Area {
    override fun register(routes: Router, store: Store) {
        routes.get("/api/v1/pub/users/{userId}/teacher") { req -> userInfo(store, req, teacher = true) }
        routes.get("/api/v1/pub/users/{userId}/student") { req -> userInfo(store, req, teacher = false) }

        routes.get("/api/v1/user/getAllSubject") { store.subjects }

        // The app spells the parameter "subjetIds".
        routes.get("/api/v1/user/getGradeBySubjects") { req ->
            val ids = req.param("subjetIds").commaLongs()
            store.stages.filter { stage -> stage.subjectIds.any { it.toLong() in ids } }
                .map { linkedMapOf("gradeType" to it.gradeType, "gradeResList" to it.gradeResList) }
        }

        routes.get("/api/v1/user/getBookBySubjectAndGrade") { req ->
            val subject = req.int("subject") ?: fail(400, "缺少参数: subject")
            val grade = req.int("grade") ?: fail(400, "缺少参数: grade")
            store.books.filter { it.subjectId == subject && it.gradeId == grade }
        }

        routes.get("/api/v1/pub/teachers/{uid}/myRooms") { req -> myRooms(store, req, teacher = true) }
        routes.get("/api/v1/pub/students/{uid}/myRooms") { req -> myRooms(store, req, teacher = false) }

        routes.get("/api/v1/pub/users/{uid}/messages/count") { req ->
            val uid = req.pathLong("uid")
            store.joinEvents.values.count { it.receiverId == uid && store.statusOf(it) == 10 }
        }
    }

    private fun userInfo(store: Store, req: Request, teacher: Boolean): Any {
        val user = store.user(req.pathLong("userId"))?.takeIf { it.isTeacher == teacher } ?: fail(404, "用户不存在")
        return linkedMapOf(
            "grade" to user.grade,
            "name" to user.name,
            "avatar" to user.avatar,
            "teacherAbilities" to user.teacherAbilities
        )
    }

    /**
     * Rooms not dismissed that the user is in (a teacher as owner or teacher, a student as student),
     * newest first. Each *Str is a comma list of ids, blank (or "-1", 全部) for no filter; the names
     * filter by "contains".
     */
    private fun myRooms(store: Store, req: Request, teacher: Boolean): List<RoomView> {
        val uid = req.pathLong("uid")
        fun ids(name: String) = req.param(name).commaLongs().filter { it != -1L }
        val subjects = ids("subjectsStr")
        val stages = ids("stageIdsStr")
        val terms = ids("termIdsStr")
        val books = ids("bookVersionsStr")
        val roomName = req.param("qaRoomName").orEmpty()
        val teacherName = req.param("teacherName").orEmpty()
        val studentName = req.param("studentName").orEmpty()
        return store.rooms.values
            .filter { room ->
                !room.dismissed &&
                    store.activeMembers(room.qaRoomId).any { it.userId == uid && (it.role == 3) != teacher } &&
                    (subjects.isEmpty() || room.subjectId in subjects) &&
                    (stages.isEmpty() || room.stageId.toLong() in stages) &&
                    (terms.isEmpty() || room.termId.toLong() in terms) &&
                    (books.isEmpty() || room.bookVersion.toLong() in books) &&
                    room.name.contains(roomName) &&
                    room.teacherName.contains(teacherName) &&
                    (studentName.isEmpty() || store.activeMembers(room.qaRoomId).any {
                        it.role == 3 && store.user(it.userId)?.name.orEmpty().contains(studentName)
                    })
            }
            .sortedByDescending { it.qaRoomId }
            .page(req.int("page"), req.int("size"))
            .map { store.view(it) }
    }
}
