/*
 * Holds one member; avatar, userName and isSplit have defaults, so only role, userId and memberId
 * must be passed.
 */
package com.xh.wronganswer.setting.bean

data class RoomMemberInfo(
    var avatar: String = "",
    var role: Int,
    var userId: Long,
    var userName: String = "",
    var memberId: Long,
    var isSplit: Boolean = false
)
