/*
 * Wraps an InvitationStuBean as read-only data next to whatever fields BaseResBean adds.
 */
package com.xh.wronganswer.setting.bean

import com.xh.common.base.BaseResBean

data class InvitationStuResBean(
    val data: InvitationStuBean
): BaseResBean()
