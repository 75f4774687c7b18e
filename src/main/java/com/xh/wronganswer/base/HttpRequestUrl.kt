/*
 * Holds relative request paths for the room, message, user and micro-course endpoints, each built
 * by prefixing a version segment. In the paths that contain %d or %s, these mark format slots that
 * are filled in order: %d takes an integer and %s any value. Some entries share one path: create
 * and dismiss room, save and list view time, and get and save course info.
 */
package com.xh.wronganswer.base

object HttpRequestUrl {
    /**
     * The version segments are interpolated once, when the object initializes, so reassigning one
     * later leaves every path built from it unchanged.
     */
    var VERSION_CODE_V1 = "/api/v1"
    var VERSION_CODE_V2 = "/api/v2"

    /**
     * Example: formatting with 42 gives "/api/v1/pub/rooms/42/application".
     */
    var ROOM_APPLY = "${VERSION_CODE_V1}/pub/rooms/%d/application"
    //邀请入group
    var ROOM_INVITATION = "${VERSION_CODE_V1}/pub/rooms/%d/invitation"
    //入group申请-同意
    var ROOM_AGREE_TO_ROOM = "${VERSION_CODE_V1}/pub/operator/%s/agree2Room?joinEventId=%d"
    //入group申请-拒绝
    var ROOM_REFUSE_TO_ROOM = "${VERSION_CODE_V1}/pub/operator/%s/reject2Room?joinEventId=%d"
    //退出群group
    var ROOM_EXIT_ROOM = "${VERSION_CODE_V1}/pub/rooms/exit"
    //剔除群group
    var ROOM_KICK_OFF_ROOM = "${VERSION_CODE_V1}/pub/rooms/kick_off"
    //消息列表
    var MSG_LIST = "$VERSION_CODE_V2/pub/users/%s/messages"
    //获取群成员
    var ROOM_GET_ROOM_MEMBERS = "${VERSION_CODE_V1}/pub/rooms/%d/members?userId=%s"
    //群组-创建group
    var ROOM_CREATE_ROOM = "${VERSION_CODE_V1}/pub/rooms"
    //搜索学生信息
    var SEARCH_STU_INFO = "${VERSION_CODE_V1}/user/searchStu"
    //解散群group
    var ROOM_DISMISS_ROOM = "${VERSION_CODE_V1}/pub/rooms"
    //获取群组基本信息
    var GET_ROOM_BASIC_INFO = "${VERSION_CODE_V1}/pub/rooms/%d?userId=%s"
    //获取历史会话列表,老师
    var GET_HISTORY_ROOM_LIST_TEACHER = "${VERSION_CODE_V1}/pub/teachers/%s/rooms/history"
    //获取历史会话列表,学生
    var GET_HISTORY_ROOM_LIST_STUDENT = "${VERSION_CODE_V1}/pub/students/%s/rooms/history"
    //保存学生观看时长
    var SAVE_COURSE_VIEW_TIME = "${VERSION_CODE_V1}/micro/course/%d/view"
    //获取微课,按知识点分
    var GET_MICRO_COURSE_LIST = "${VERSION_CODE_V1}/micro/course/topic/%d"
    //保存该知识点下的微课列表
    var SAVE_COURSE_INFO = "${VERSION_CODE_V1}/micro/course/topic/%d"
    //删除微课
    var DELETE_COURSE_INFO = "${VERSION_CODE_V1}/micro/course/%d"
    //获取学生微课观看时长列表
    var GET_COURSE_VIEW_TIME_LIST = "${VERSION_CODE_V1}/micro/course/%d/view"
    //入群消息已读处理
    var JOIN_MSG_READ = "${VERSION_CODE_V1}/join/message/read"

}
