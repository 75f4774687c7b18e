/*
 * On callback, drops type-6 unread messages from the question detail, sends operate message 7 and
 * asks the room list to refresh, whatever the argument.
 */
package com.xh.wronganswer.errordetail.ui

import com.xh.common.util.ContextMessage
import com.xh.wronganswer.base.CommonConstant

// 移除未读消息回调
internal class UnreadRemovalCallback(private val fragment: ErrorDetailFragment) :
    (Any) -> Unit {
    override fun invoke(any: Any) {
        fragment.mQuestionDetailBean?.unreadMessageRes?.removeAll { it.type == 6 }
        fragment.sendQuestionOperateMsg(7)
        ContextMessage.sendMsg(CommonConstant.ACTION_REFRESH_ROOM_LIST, null)
    }
}
