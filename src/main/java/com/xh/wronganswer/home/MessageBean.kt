/*
 * Data holder with mutable fields describing one message record.
 */
package com.xh.wronganswer.home

class MessageBean(
    var id: Long,
    var userId: Int,
    var qaRoomId: Long,
    var taskId: Long,
    var type: Int,
    var isRead: Int,
    var contentJson: String,
    var createTime: String,
    var updateTime: String,
)
