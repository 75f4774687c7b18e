/*
 * Runs after an item's read request succeeds. It removes messages of type 6 from the item's unread
 * list, rebinds the adapter row at position and broadcasts a room-list refresh.
 */
package com.xh.wronganswer.home

import com.xh.common.util.ContextMessage
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.home.model.ResTopic

/**
 * @param item 题目
 * @param activity 外部类引用
 * @param position 题目索引
 */
internal class ItemReadHandler(private val item: ResTopic.TopicInfo, private val activity: RoomActivity, private val position: Int) : (Any) -> Unit {

    override fun invoke(result: Any) {
        // When the unread list is null, nothing is removed, but the row is still rebound.
        item.unreadMessageRes?.removeAll(ReadMsgFilter)
        activity.adapter.setData(position, item)
        ContextMessage.sendMsg(CommonConstant.ACTION_REFRESH_ROOM_LIST, null)
    }
}
