/*
 * Holds one micro-course's fields. Two of its counts are described as the number of people who
 * received it and the number who viewed it.
 */
package com.xh.wronganswer.errordetail.bean

/**
 * The local path, room, task and user ids, and the unread flag have defaults, so callers may omit
 * them; the unread flag defaults to false but may be null.
 */
data class MicroCourseJsonBean(
    var duration: Long,
    var microCourseId: Long,
    var url: String,
    var cwpName: String,
    var topicId: Long,
    var tempLocalPath: String? = null,
    /**所有收到的人数*/
    var allUserQuantity: Long,
    /**所有看过的人数*/
    var viewUserQuantity: Long,
    var qaRoomId: Long = 0,
    var taskId: Long = 0,
    var userId: Long = 0,
    var isUnread: Boolean? = false
)
