/*
 * Holds Int status and type codes with sender and receiver ids; InvitationStuInfo carries it
 * optionally.
 */
package com.xh.wronganswer.setting.bean

data class MessageInfo(
    var status: Int,
    var senderId: Long,
    var recvId: Long,
    var type: Int
)
