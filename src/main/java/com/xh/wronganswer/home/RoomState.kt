/*
 * A mutable bundle that the view model fills and posts. The screen acts on whichever flags are set
 * and reads the fields belonging to that event.
 */
package com.xh.wronganswer.home

import com.xh.wronganswer.errordetail.ui.QuestionOperateBean
import com.xh.wronganswer.home.model.TaskInfo

/**
 * What RoomViewModel posts to the room screen: one flag per event, and the data the event carries.
 */
class RoomState {
    var close = false
    var refreshTopic = false
    var refreshOneTopic = false
    var doDelete = false
    var refreshTaskInfo = false
    var refreshRoomInfo = false
    var doSubmit = false
    var refreshTag = false
    var deleteTopicSuccess = false
    var deleteIndex = 0
    var roomName = ""
    var tagId = 0
    var topicInfo: QuestionOperateBean? = null
    var taskInfo: TaskInfo? = null
}
