/*
 * Holds three Long ids as one mutable value, with data-class equality, copy and toString.
 */
package com.xh.wronganswer.setting.bean

data class ExitRoomReqBean(
    var exitedUserId: Long,
    var operatorId: Long,
    var qaRoomId: Long
)
