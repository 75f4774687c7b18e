/*
 * Holds one message row: sender, receiver, room, type, status code and the flags that
 * MsgListAdapter reads when it binds the row.
 */
package com.xh.wronganswer.msg.bean

data class MsgListInfo(
    var avatar: String = "",
    var eventId: Long,
    var isMyself: Boolean,
    var isUnread: Boolean,
    var recvId: Long,
    var senderId: Long,
    var status: Int, //状态 10-待处理 20-已同意/已加入 30-已拒绝 40-已过期
    var time: String,
    var qaRoomName: String,
    var type: Int,
    var userId: Long,
    var recvName: String,
    var senderName: String,
    var isSplit: Boolean = false,
    var isRead: Int,
    var messageId: Long = 0
)
