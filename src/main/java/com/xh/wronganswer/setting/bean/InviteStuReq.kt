/*
 * Bundles a type code, a room id and an id-name pair each for receiver and sender.
 */
package com.xh.wronganswer.setting.bean

data class InviteStuReq(
    var type: Int,
    var qaRoomId: Long,
    var receiverId: Long,
    var receiverName: String,
    var senderId: Long,
    var senderName: String
)
