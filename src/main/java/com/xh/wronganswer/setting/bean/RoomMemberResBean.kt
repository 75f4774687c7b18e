/*
 * Wraps a non-null, mutable list of RoomMemberInfo next to BaseResBean's own fields.
 */
package com.xh.wronganswer.setting.bean

import com.xh.common.base.BaseResBean

data class RoomMemberResBean(
    var data: List<RoomMemberInfo>
): BaseResBean()
