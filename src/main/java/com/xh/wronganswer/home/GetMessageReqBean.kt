/*
 * Mutable holder for a message request's paging values and query fields.
 */
package com.xh.wronganswer.home

class GetMessageReqBean(
    var page: Int,
    var size: Int,
    var messageTypes: String,
    var qaRoomId: Long,
    var read: Int,
    var taskId: Long,
    var userId: Int
)
