/*
 * Holds one user's id, names and avatar; messageDto defaults to null when no MessageInfo is given.
 */
package com.xh.wronganswer.setting.bean

data class InvitationStuInfo(
    var userId: Long,
    var name: String,
    var logonName: String,
    var avatar: String,
    var messageDto: MessageInfo? = null
)
